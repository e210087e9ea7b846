/*
 * Tests the singleton that turns Firebase message intents into JSON payloads for a Unity listener.
 * Each test resets its statics, then feeds intents either straight into fetchMessage or through an
 * activity's launch and resume. The listener's calls are recorded as "<type> <payload>" strings.
 */
package com.quabelix.firebasecloudmessaging;

import static com.quabelix.firebasecloudmessaging.CloudMessagingReceiveType.InBackground;
import static com.quabelix.firebasecloudmessaging.CloudMessagingReceiveType.InLaunch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.FreshProcess;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingManagerTest {
    private final List<String> received = new ArrayList<>();
    /**
     * Each call is stored as the receive type, a space, then the JSON, so order and type are
     * checked together.
     */
    private final ICloudMessagingListener listener = (payload, type) -> received.add(type + " " + payload);

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset(CloudMessagingManager.class);
    }

    private static Intent message(String id) {
        // The google.message_id extra is what marks an intent as a message; the third test shows
        // that intents without it, or with it empty, are dropped.
        return new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", id);
    }

    @Test
    public void registerOnActivityHandsOverTheLaunchMessage() throws Exception {
        CloudMessagingManager manager = CloudMessagingManager.getInstance();
        // A null activity is accepted without an exception.
        manager.registerOnActivity(null);
        manager.registerListener(listener);
        ActivityController<Activity> player = Robolectric.buildActivity(Activity.class,
                message("m1").putExtra("reward", "gems")).create();
        manager.registerOnActivity(player.get());
        // Idling lets any posted work finish before checking what the listener got.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertTrue(received.get(0).startsWith("InLaunch "));
        JSONObject payload = new JSONObject(received.get(0).substring("InLaunch ".length()));
        assertEquals("m1", payload.getString("google.message_id"));
        assertEquals("gems", payload.getString("reward"));
        assertTrue(ShadowLog.getLogsForTag("CloudMessagingManager").stream()
                .anyMatch(log -> log.msg.matches("register: get token successful, token: \\S+")));

        player.start().resume();
        // Starting and resuming after the launch does not hand the launch message over a second
        // time.
        assertEquals(Collections.singletonList("InLaunch " + payload), received);
        player.get().setIntent(message("m2"));
        // A new intent set on the activity is picked up on the next resume as InBackground.
        player.pause().resume();
        assertEquals(Arrays.asList("InLaunch " + payload, "InBackground {\"google.message_id\":\"m2\"}"), received);
    }

    @Test
    public void registerListenerHandsOverPendingPayloadsOnce() {
        CloudMessagingManager manager = CloudMessagingManager.getInstance();
        manager.fetchMessage(message("m1"), InBackground);
        manager.registerListener(listener);
        manager.fetchMessage(message("m2"), InLaunch);
        // A null listener leaves m3 held instead of delivered.
        manager.registerListener(null);
        manager.fetchMessage(message("m3"), InBackground);
        assertEquals(Arrays.asList("InBackground {\"google.message_id\":\"m1\"}",
                "InLaunch {\"google.message_id\":\"m2\"}"), received);

        received.clear();
        manager.registerListener(listener);
        // Registering again hands over only the held m3; m1 and m2 were already delivered and are
        // not sent again.
        assertEquals(Collections.singletonList("InBackground {\"google.message_id\":\"m3\"}"), received);
    }

    @Test
    public void fetchMessageDropsWhatIsNoMessage() {
        CloudMessagingManager manager = CloudMessagingManager.getInstance();
        manager.registerListener(listener);
        manager.fetchMessage(null, InLaunch);
        manager.fetchMessage(new Intent(Intent.ACTION_MAIN), InLaunch);
        manager.fetchMessage(new Intent(Intent.ACTION_MAIN).putExtra("title", "Hi"), InLaunch);
        manager.fetchMessage(message(""), InLaunch);
        // NaN can't be put into JSON, so bundleToJson returns null and the message is dropped
        // despite its valid id.
        manager.fetchMessage(message("m1").putExtra("score", Double.NaN), InLaunch);
        assertEquals(0, received.size());

        manager.fetchMessage(message("m2"), InLaunch);
        assertEquals(Collections.singletonList("InLaunch {\"google.message_id\":\"m2\"}"), received);
    }
}
