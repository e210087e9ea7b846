/*
 * Runs one scripted session that drives each of the five plug-ins as the game would, in order:
 * survey wall, cloud messaging, in-app messaging, push notifications and expansion download. Every
 * log line is written to standard output, and the run is read from that output; there are no
 * assertions.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.deltadna.android.sdk.notifications.NotificationInfo;
import com.deltadna.android.sdk.notifications.PushMessage;
import com.fenlania.internal.activities.survey.SurveyActivity;
import com.fenlania.unitybridge.TRUnityBridge;
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;
import com.quabelix.ddnapushcustomplugin.CustomNotificationFactory;
import com.quabelix.firebasecloudmessaging.CloudMessagingManager;
import com.quabelix.firebaseinappmessaging.InAppMessagingBinding;
import com.unity3d.plugin.downloader.UnityDownloaderClient;
import com.unity3d.plugin.downloader.UnityDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part for all five plug-ins and prints every log line, so what
 * Unity would receive shows as the UnitySendMessage lines and the "Unity got" lines.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playUnitysPart() {
        // Sending ShadowLog to System.out prints each Log call as it happens, between the println
        // headings.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Unity's player, opened from a push notification that carries a message.
        ActivityController<Activity> playerController = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "0:1718").putExtra("offer", "double-xp"))
                .create();
        // The player is only created here; it is started and resumed later, when cloud messaging
        // is listening.
        Activity player = playerController.get();

        System.out.println("== Survey bridge");
        TRUnityBridge.setUniqueUserIdentifier("player-42");
        TRUnityBridge.setNavigationBarText("Earn coins");
        TRUnityBridge.setNavigationBarColor("#202060");
        // Settings made before configure are passed on once the looper idles, as the bridge tests
        // check.
        TRUnityBridge.configure("api-token", player, "1.0");
        idle();
        // With collection mode on, the 50-coin reward arrives through the collection method.
        TRUnityBridge.setReceiveRewardCollection(true);
        TRUnityBridge.initPlacement("main-menu", "{\"ParameterList\":[{\"key\":\"level\",\"value\":\"12\"}]}");
        idle();
        TRUnityBridge.showSurveyWall("main-menu");
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class,
                shadowOf(player).getNextStartedActivity()).setup();
        survey.get().completeSurvey(50);
        survey.destroy();

        System.out.println("== Cloud messaging");
        // The launch intent carries a google.message_id, so it counts as a message for the
        // listener registered next.
        CloudMessagingManager.getInstance().registerOnActivity(player);
        CloudMessagingManager.getInstance().registerListener(
                (payload, type) -> System.out.println("Unity got " + type + " " + payload));
        playerController.start().resume();
        idle();

        System.out.println("== In-app messaging");
        InAppMessagingBinding.getInstance().initialize();
        InAppMessagingBinding.getInstance().triggerEvent("level_complete");
        // Clicking the displayed message logs the click action line.
        FirebaseInAppMessagingDisplay.getInstance().clickMessage();

        System.out.println("== Push notifications");
        CustomNotificationFactory factory = new CustomNotificationFactory(app);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Bitmap image = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        for (PushMessage message : new PushMessage[] {
                new PushMessage(android.R.drawable.ic_dialog_info, "Sale", "Half price today", null),
                new PushMessage(android.R.drawable.ic_dialog_info, "New map", "The desert is open", image)}) {
            // The title's hash gives each notification its own id, which also becomes its pending
            // intents' request code.
            NotificationInfo info = new NotificationInfo(message.title.hashCode());
            notifications.notify(info.id, factory.create(
                    factory.configure(new NotificationCompat.Builder(app, "push"), message), info));
        }
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            System.out.println("posted on " + posted.getChannelId() + ": " + posted.extras.getString(Notification.EXTRA_TITLE)
                    + " (" + posted.extras.getString(Notification.EXTRA_TEMPLATE) + ")");
        }

        System.out.println("== Expansion file download");
        // Android's part: binding the download service reaches this instance of it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnityDownloaderService.class),
                Robolectric.setupService(UnityDownloaderService.class).onBind(null));
        UnityDownloaderClient client = new UnityDownloaderClient();
        client.Check(player);
        idle();
        System.out.println("Unity got download state " + client.getDownloadState() + " (15: unlicensed)");
        UnityDownloaderClient.exitApp();
        // exitApp finishes the player because the download never completed.
        System.out.println("player finishing after exitApp: " + player.isFinishing());
    }
}
