/* Stand-in for the expansion-file downloader's progress report: bytes done of the total. */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public final long overallTotal;
    public final long overallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
    }
}
