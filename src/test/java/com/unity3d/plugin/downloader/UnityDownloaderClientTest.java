/*
 * Tests the expansion-file download client against the real download service, bound through
 * Robolectric. Check looks for the main .obb file, and when it is missing starts
 * UnityDownloaderService and connects to it. Requests then travel to the service, and its state
 * changes come back once the main looper runs. The service's licence check refuses, so most states
 * read unlicensed.
 */
package com.unity3d.plugin.downloader;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_COMPLETED;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED_CANCELED;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_FAILED_UNLICENSED;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_IDLE;
import static com.google.android.vending.expansion.downloader.IDownloaderClient.STATE_PAUSED_BY_REQUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import java.io.File;

import host.FreshProcess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityDownloaderClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records started, bound and unbound services, and it is where the binding in setUp
     * is wired.
     */
    private final ShadowApplication system = shadowOf(app);
    private final UnityDownloaderClient client = new UnityDownloaderClient();
    private Activity player;

    @Before
    public void setUp() throws Exception {
        // Clears the client's statics, so isComplete, which UnityDownloaderActivity sets, starts
        // false.
        FreshProcess.reset(UnityDownloaderClient.class);
        player = Robolectric.setupActivity(Activity.class);
        // Plays Android's part: binding UnityDownloaderService reaches this instance of it.
        system.setComponentNameAndServiceForBindService(new ComponentName(app, UnityDownloaderService.class),
                Robolectric.setupService(UnityDownloaderService.class).onBind(null));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Check with no expansion file: the download service starts and the client connects to it. */
    private void checkAndConnect(Activity activity) {
        client.Check(activity);
        idle();
    }

    @Test
    public void checkStartsTheServiceOnlyWhenTheExpansionFileIsMissing() throws Exception {
        // The file Check looks for is main.<versionCode>.<package>.obb under Android/obb/<package>
        // on external storage.
        long versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/main." + versionCode + "." + app.getPackageName() + ".obb");
        // The non-short-circuit | runs createNewFile even when mkdirs succeeds, and passes if
        // either creates something.
        assertTrue(obb.getParentFile().mkdirs() | obb.createNewFile());
        client.Check(player);
        idle();
        assertNull(system.getNextStartedService());
        // With the file present, nothing is started or bound.
        assertEquals(0, system.getBoundServiceConnections().size());

        assertTrue(obb.delete());
        checkAndConnect(player);
        Intent started = system.getNextStartedService();
        assertEquals(UnityDownloaderService.class.getName(), started.getComponent().getClassName());
        // With the file missing, the service is started and exactly one connection is bound.
        assertEquals(1, system.getBoundServiceConnections().size());
    }

    @Test
    public void onResumeAndOnStopConnectAndDisconnectTheStub() {
        checkAndConnect(player);
        client.onStop();
        // onStop unbinds and onResume binds again, moving the connection between the two lists.
        assertEquals(0, system.getBoundServiceConnections().size());
        assertEquals(1, system.getUnboundServiceConnections().size());
        client.onResume();
        assertEquals(1, system.getBoundServiceConnections().size());
    }

    @Test
    public void requestsReachTheServiceAndItsAnswersComeBack() {
        client.Check(player);
        client.pauseDownload();
        idle();
        // The first pause still reads unlicensed, the state the refused licence check leaves; only
        // the second pause reads paused.
        assertEquals(STATE_FAILED_UNLICENSED, client.getDownloadState());
        client.pauseDownload();
        idle();
        assertEquals(STATE_PAUSED_BY_REQUEST, client.getDownloadState());

        client.resumeDownload(false);
        idle();
        assertEquals(STATE_FAILED_UNLICENSED, client.getDownloadState());
        assertEquals(0, ShadowLog.getLogsForTag("DownloaderService").stream()
                .filter(log -> log.msg.startsWith("download flags")).count());
        client.resumeDownload(true);
        idle();
        assertTrue(ShadowLog.getLogsForTag("DownloaderService").stream()
                .anyMatch(log -> log.msg.equals("download flags: 1")));

        client.abortDownload();
        idle();
        assertEquals(STATE_FAILED_CANCELED, client.getDownloadState());
    }

    @Test
    public void stateFinishAndProgressReportTheRefusedLicence() {
        // Before any Check, the state is idle.
        assertEquals(STATE_IDLE, client.getDownloadState());
        checkAndConnect(player);
        assertEquals(STATE_FAILED_UNLICENSED, client.getDownloadState());
        assertFalse(client.getIsFinish());
        DownloadProgressInfo progress = client.GetProgressInfo();
        // With nothing downloaded, progress reads 0 out of a total of 1.
        assertEquals(1, progress.mOverallTotal);
        assertEquals(0, progress.mOverallProgress);
    }

    @Test
    public void completionLaunchesTheDownloadActivityOnce() {
        checkAndConnect(player);
        client.onDownloadStateChanged(STATE_COMPLETED);
        // Completion disconnects from the service and launches UnityDownloaderActivity.
        assertEquals(0, system.getBoundServiceConnections().size());
        Intent launched = shadowOf(player).getNextStartedActivity();
        assertEquals(UnityDownloaderActivity.class.getName(), launched.getComponent().getClassName());

        client.onDownloadStateChanged(STATE_COMPLETED);
        assertNull(shadowOf(player).getNextStartedActivity());
        // A second completion launches nothing, and finishing stays false until the launched
        // activity is created, which sets the flag and finishes itself.
        assertFalse(client.getIsFinish());
        assertTrue(Robolectric.buildActivity(UnityDownloaderActivity.class, launched).setup().get().isFinishing());
        assertTrue(client.getIsFinish());
    }

    @Test
    public void exitAppFinishesThePlayerOnlyWhileTheDownloadActivityWasNeverLaunched() {
        checkAndConnect(player);
        UnityDownloaderClient.exitApp();
        // Before completion, exitApp finishes the activity that Check was given.
        assertTrue(player.isFinishing());

        Activity relaunched = Robolectric.setupActivity(Activity.class);
        checkAndConnect(relaunched);
        client.onDownloadStateChanged(STATE_COMPLETED);
        UnityDownloaderClient.exitApp();
        // After completion, exitApp leaves the relaunched player running.
        assertFalse(relaunched.isFinishing());
    }
}
