/* Stand-in for the expansion-file downloader's client stub: a(Context) connects to the service, b(Context) disconnects. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    void a(Context context);

    void b(Context context);

    Messenger getMessenger();
}
