/*
 * Stand-in for the expansion-file downloader's client marshaller: the stub binds to the download
 * service and hands the state and progress messages it receives to the client.
 */
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    // Messages to the client: arg1 the new state; obj the DownloadProgressInfo.
    public static final int MSG_STATE_CHANGED = 1;
    public static final int MSG_PROGRESS = 2;

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The library reads the state and progress from the message's data bundle, not
                // arg1 and obj.
                if (msg.what == MSG_STATE_CHANGED) {
                    client.onDownloadStateChanged(msg.arg1);
                } else if (msg.what == MSG_PROGRESS) {
                    client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                }
            }
        });
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Robolectric connects with no binder: the client then gets no messenger.
                client.onServiceConnected(service != null ? new Messenger(service) : null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return new IStub() {
            @Override
            public void a(Context context) {
                context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void b(Context context) {
                context.unbindService(connection);
            }

            @Override
            public Messenger getMessenger() {
                return messenger;
            }
        };
    }
}
