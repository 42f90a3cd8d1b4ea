/*
 * Stand-in for the expansion-file downloader's service: Play's download service and its server
 * cannot be had here, so it downloads nothing. A run plays its part by placing the file in the obb
 * folder and calling the client's onDownloadStateChanged.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

import java.io.File;

public class DownloaderService extends Service {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    // 1 would ask for a licence check first.
    public static final int DOWNLOAD_REQUIRED = 2;

    // The client's messenger, to which a download would report.
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                client = msg.replyTo;
            }
        }
    });

    // No download is required once the obb folder holds one of the package's expansion files; else
    // starts the given service, with the activity's pending intent, and reports a download as required.
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) {
        // The library consults its download database and licence check; this stub only looks for a
        // matching obb file.
        String suffix = "." + context.getPackageName() + ".obb";
        File[] delivered = context.getObbDir().listFiles(file -> file.exists() && file.getName().endsWith(suffix));
        if (delivered != null && delivered.length > 0) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("notificationClient", notificationClient);
        context.startService(intent);
        return DOWNLOAD_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
