/*
 * Sends one HTTP request as a Runnable, with no result returned to the caller: it opens the
 * connection, sets the method, timeouts, cache use and headers, writes any body, then logs the
 * response code or the IOException.
 */
package com.elritia.phoenix;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request, run on its own thread; the response code is logged.
 */
public class DCHttpConnection implements Runnable
{
	/**
	 * The order matters: the engine sends the ordinal.
	 */
	public enum RequestMethod
	{
		/**
		 * The HTTP verb is the constant's name without "METHOD_", so METHOD_GET sends GET.
		 */
		METHOD_GET,
		METHOD_POST
	}

	private final String url;
	private final RequestMethod method;
	private final Map<String, String> headers;
	private final byte[] body;
	private final int timeoutMs;
	private final boolean useCaches;

	public DCHttpConnection(String urlIn, RequestMethod methodIn, Map<String, String> headersIn, byte[] bodyIn, int timeoutMsIn, boolean useCachesIn)
	{
		url = urlIn;
		method = methodIn;
		headers = headersIn;
		body = bodyIn;
		timeoutMs = timeoutMsIn;
		useCaches = useCachesIn;
	}

	@Override
	public void run()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod(method.name().substring("METHOD_".length()));
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setUseCaches(useCaches);
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A null body writes nothing; otherwise output is enabled before the stream is opened.
			if (body != null)
			{
				connection.setDoOutput(true);
				OutputStream stream = connection.getOutputStream();
				stream.write(body);
				stream.close();
			}
			// getResponseCode sends any unsent request and waits for the reply, throwing into the
			// catch below on failure.
			Log.d("Phoenix", method + " " + url + " -> " + connection.getResponseCode());
			connection.disconnect();
		}
		catch (IOException e)
		{
			// Failures are only logged; the caller hears nothing.
			Log.e("Phoenix", method + " " + url + " failed", e);
		}
	}
}
