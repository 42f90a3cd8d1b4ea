/* Stand-in for the expansion-file downloader's service interface: the client side's handle on the service. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    // Gives the service the messenger through which it reports to the client.
    void onClientUpdated(Messenger clientMessenger);
}
