// Stand-in for the Google Play expansion file downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void setDownloadFlags(int flags);

    void requestContinueDownload();

    void requestPauseDownload();

    void requestAbortDownload();

    void onClientUpdated(Messenger clientMessenger);
}
