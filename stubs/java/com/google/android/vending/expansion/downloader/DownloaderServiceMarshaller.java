/* Stand-in for the expansion-file downloader's service marshaller: a proxy that messages the service. */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    // Message to the service: replyTo the client's messenger.
    public static final int MSG_CLIENT_UPDATED = 1;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                // No messenger when the connection came without a binder: nothing to send to.
                if (service == null) {
                    return;
                }
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                // The library sends this messenger in the message's data bundle.
                msg.replyTo = clientMessenger;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    // The service is gone; the next connection updates it again.
                }
            }
        };
    }
}
