/*
 * Client side of the Play expansion-file downloader. Check saves the player activity in a static
 * field and builds an intent that relaunches it. It asks the marshaller to start
 * UnityDownloaderService if a download is needed. If so, it creates and connects a client stub on
 * the UI thread. onServiceConnected then gets a service proxy, which pause, resume and abort use,
 * and registers the stub. Service callbacks store the latest state and progress. The first
 * STATE_COMPLETED disconnects the stub and opens UnityDownloaderActivity. A static flag records
 * that launch, and exitApp reads it.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class UnityDownloaderClient implements IDownloaderClient {

	private static final String TAG = "UnityDownloaderClient";

	/**
	 * Latest progress from the service. It stays null until the first progress callback or a call
	 * to GetProgressInfo.
	 */
	private DownloadProgressInfo progressInfo;
	public static boolean isComplete = false;
	/**
	 * Static and set only once, when completion launches UnityDownloaderActivity. It prevents a
	 * second launch and stops exitApp from finishing the player.
	 */
	private static boolean m_IsLoadedActivity;
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;
	/**
	 * Static, so exitApp can reach the activity saved by Check. Stub connects and the completion
	 * launch also use it as their context.
	 */
	private static Activity m_PlayerActivity;
	/**
	 * Last state reported by the service; it reads STATE_IDLE until the first callback arrives.
	 */
	private int mDownloadState = IDownloaderClient.STATE_IDLE;

	public void Check(Activity player) {

		Log.e(TAG, "Check");
		m_PlayerActivity = player;

		try {
			// The resulting PendingIntent goes to the download service so it can bring this
			// activity's task back, reset if needed.
			Intent launchIntent = new Intent(m_PlayerActivity, player.getClass());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					m_PlayerActivity, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Try to start the download service.
			int startResult = DownloaderClientMarshaller
					.startDownloadServiceIfRequired(m_PlayerActivity,
							pendingIntent, UnityDownloaderService.class);
			Log.e(TAG, "startResult:" + startResult + "  " + DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED);
			// NO_DOWNLOAD_REQUIRED means no download was started; the stub and the remote service
			// then stay null, so resume, pause and abort do nothing.
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

				// If download has started, connect a client stub to follow
				// its progress.
				player.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initializeDownloadUI();
					}
				});
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connect the stub to our service on resume
	 */
	public void onResume() {
		// The stub is null when no download was needed, or when the UI-thread runnable has not run
		// yet.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(m_PlayerActivity);
		}
		Log.e(TAG, "onResume");
	}

	/**
	 * Disconnect the stub from our service on stop
	 */
	public void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(m_PlayerActivity);
		}
		Log.e(TAG, "onStop");
	}

	/**
	 * When downloadOverCellular is true, cellular downloads are allowed before the download continues.
	 */
	public void resumeDownload(boolean downloadOverCellular) {

		// mRemoteService stays null until onServiceConnected runs, so earlier calls only log.
		if (mRemoteService != null) {
			// The cellular flag is set before the continue request, so the resumed download may
			// use mobile data.
			if (downloadOverCellular) {
				mRemoteService
						.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
			}

			mRemoteService.requestContinueDownload();
		}

		Log.e(TAG, "resumeDownload");
	}

	public void pauseDownload() {
		if (mRemoteService != null) {
			mRemoteService.requestPauseDownload();
		}

		Log.e(TAG, "pauseDownload");
	}

	public void abortDownload() {
		if (mRemoteService != null) {
			mRemoteService.requestAbortDownload();
		}
		Log.e(TAG, "abortDownload");
	}

	public int getDownloadState() {
		Log.e(TAG, "getDownloadState:" + mDownloadState);
		return mDownloadState;
	}

	public boolean getIsFinish() {
		Log.e(TAG, "getIsFinish");
		return isComplete;
	}

	public DownloadProgressInfo GetProgressInfo() {
		if (progressInfo == null) {
			// A placeholder with total 1 and progress 0. A percentage computed as
			// progress*100/total gives 0 instead of dividing by zero.
			progressInfo = new DownloadProgressInfo(1, 0, 0, 0);
		}
		Log.e(TAG, "DownloadProgressInfo");
		return progressInfo;
	}

	/**
	 * Creates the client stub and connects it to the download service.
	 */
	public void initializeDownloadUI() {
		// The stub sends this object the service's callbacks. Connecting binds to the service,
		// which leads to onServiceConnected.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				UnityDownloaderService.class);
		mDownloaderClientStub.connect(m_PlayerActivity);

		Log.e(TAG, "initializeDownloadUI");
	}

	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Hands the stub's messenger to the service so state and progress updates reach this
		// client.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());

		Log.e(TAG, "onServiceConnected");
	}

	@Override
	public void onDownloadStateChanged(final int newState) {
		mDownloadState = newState;
		Log.e(TAG, ">>> onDownloadStateChanged:" + newState);
		// The flag makes completion act only once. The stub disconnects because the service has
		// nothing more to report.
		if (newState == STATE_COMPLETED && !m_IsLoadedActivity) {
			m_IsLoadedActivity = true;
			mDownloaderClientStub.disconnect(m_PlayerActivity);
			LaunchActivity();
		}

	}

	private void LaunchActivity() {

		Log.e(TAG, "LaunchActivity");
		Intent updateUI = new Intent(m_PlayerActivity,
				UnityDownloaderActivity.class);
		updateUI.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		m_PlayerActivity.startActivity(updateUI);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		progressInfo = progress;
		// Shifting right by 8 divides by 256: for example, 1024 downloaded bytes logs 4.
		Log.e(TAG,
				"onDownloadProgress:"
						+ (int) (progress.mOverallProgress >> 8));
		// Long arithmetic; for example, progress 50 of total 200 gives 5000 / 200 = 25%.
		Log.e(TAG,
				"onDownloadProgress:"
						+ Long.toString(progress.mOverallProgress * 100
								/ progress.mOverallTotal)
						+ "%");

	}

	public static void exitApp() {

        Log.d(TAG, "activity loaded - " + m_IsLoadedActivity + ", playerActivity - " + LogObject(m_PlayerActivity));
        
		// Finishes the player only if a player was saved and the completion launch has not
		// happened.
		if (!m_IsLoadedActivity && null != m_PlayerActivity) {
            Log.d(TAG, "exitApp: start");
            m_PlayerActivity.finish();
            Log.d(TAG, "exitApp: end");
        }
    }
    
    private static String LogObject(final Object object) {
        
        if (object == null) {
            return null;
        }
        
        // Logs as class name plus hash code in angle brackets. A null object returns null, which
        // the caller's concatenation prints as "null".
        return object.getClass().getName() + "<" + object.hashCode() + ">";
    }
}
