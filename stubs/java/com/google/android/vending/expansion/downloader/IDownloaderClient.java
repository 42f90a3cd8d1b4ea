/*
 * Stand-in for the expansion-file downloader's client interface: Play's download service cannot
 * be had here. The states keep the library's numbers (1 idle, 2-4 fetching to downloading,
 * 5 completed, 6-14 paused, 15-19 failed), which reach the engine as they are.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_COMPLETED = 5;
    int STATE_FAILED = 19;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
