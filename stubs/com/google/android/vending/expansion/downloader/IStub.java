// Stand-in for the Google Play expansion file downloader library (not served by any registry).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    void connect(Context context);

    void disconnect(Context context);

    Messenger getMessenger();
}
