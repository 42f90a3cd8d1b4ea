package com.elritia.phoenix;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The program's expansion-file download service, named to the downloader by its class.
 */
public class FileDownloaderService extends DownloaderService
{
}
