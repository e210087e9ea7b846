// Stand-in for the Google Play expansion file downloader library (not served by any registry).
// The proxy sends a client's requests to the download service through its Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    static final int MSG_SET_DOWNLOAD_FLAGS = 4;
    static final int MSG_REQUEST_CLIENT_UPDATE = 5;
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static IDownloaderService CreateProxy(final Messenger messenger) {
        return new IDownloaderService() {
            // In this stub the flags travel as arg1 and the client messenger as replyTo. In the
            // Google Play downloader library, both go into the message's data Bundle instead.
            private void send(int what, int arg, Messenger replyTo) {
                Message message = Message.obtain(null, what, arg, 0);
                message.replyTo = replyTo;
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "request " + what + " not sent", e);
                }
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestAbortDownload() {
                send(MSG_REQUEST_ABORT_DOWNLOAD, 0, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }
        };
    }
}
