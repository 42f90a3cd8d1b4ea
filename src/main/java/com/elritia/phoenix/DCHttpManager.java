package com.elritia.phoenix;

import java.util.Map;

/**
 * HTTP module: runs each request off the UI thread.
 */
public class DCHttpManager
{
	/**
	 * @param method The ordinal of a DCHttpConnection.RequestMethod.
	 */
	public void request(String url, int method, Map<String, String> headers, byte[] body, int timeoutMs, boolean useCaches)
	{
		// A method outside 0..1 throws here, on the caller's thread, before any thread starts.
		new Thread(new DCHttpConnection(url, DCHttpConnection.RequestMethod.values()[method], headers, body, timeoutMs, useCaches)).start();
	}
}
