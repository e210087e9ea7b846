package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launched by UnityDownloaderClient once the download is complete: marks it finished and returns to
 * the player.
 */
public class UnityDownloaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityDownloaderClient.isComplete = true;
        finish();
    }
}
