// Stand-in for the Google Play expansion file downloader library (not served by any registry).
// Starts the download service when the main expansion file is missing; the stub binds a client
// to that service and passes the service's state reports on to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Only a present main file for the current version code counts as no download needed in this
     * stub, with no size or patch file check, and any other case starts the service and returns
     * LVL_CHECK_REQUIRED; the library also checks the expected files and can return
     * DOWNLOAD_REQUIRED.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        long versionCode = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        if (new File(obbFolder, "main." + versionCode + "." + packageName + ".obb").isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra("pendingIntent", notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            // Only state change messages reach the client here, so onDownloadProgress is never
            // called, unlike the library, whose client stub also passes progress reports on.
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
                if (message.what == DownloaderServiceMarshaller.MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(message.arg1);
                }
                return true;
            }));
            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            private boolean mBound;

            @Override
            public void connect(Context context) {
                if (!mBound) {
                    mBound = context.bindService(new Intent(context, serviceClass), mConnection,
                            Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void disconnect(Context context) {
                if (mBound) {
                    context.unbindService(mConnection);
                    mBound = false;
                }
            }

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }
        };
    }
}
