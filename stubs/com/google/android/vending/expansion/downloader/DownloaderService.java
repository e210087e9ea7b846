// Stand-in for the Google Play expansion file downloader library (not served by any registry).
// The service that an app's download service extends. Before it may have the file's address it
// must pass the Google Play licence check; the licence server can't be reached from here and its
// stand-in always refuses, so the service reports STATE_FAILED_UNLICENSED and downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRequest));
    private Messenger mClient;
    private int mState = IDownloaderClient.STATE_IDLE;

    @Override
    public void onCreate() {
        super.onCreate();
        mState = checkLicence();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /** The licence server's stand-in: it always refuses. */
    private int checkLicence() {
        return IDownloaderClient.STATE_FAILED_UNLICENSED;
    }

    private boolean handleRequest(Message request) {
        switch (request.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                mClient = request.replyTo;
                break;
            case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                Log.i(TAG, "download flags: " + request.arg1);
                return true;
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                mState = IDownloaderClient.STATE_PAUSED_BY_REQUEST;
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                mState = IDownloaderClient.STATE_FAILED_CANCELED;
                stopSelf();
                break;
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                mState = checkLicence();
                break;
        }
        Log.i(TAG, "request " + request.what + ", state: " + mState);
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, DownloaderServiceMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
            } catch (RemoteException e) {
                Log.w(TAG, "client gone", e);
                mClient = null;
            }
        }
        return true;
    }
}
