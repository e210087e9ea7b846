package com.unity3d.plugin.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's download service, started by UnityDownloaderClient.Check when the expansion file is
 * missing. No licence key is held here: the licence check it must pass always refuses.
 */
public class UnityDownloaderService extends DownloaderService {
}
