/*
 * Tests the binding around Firebase In-App Messaging by the lines it logs under LOG_TAG.
 * initialize registers a display listener, and the first trigger logs registerListeners, after
 * which impression, click, dismiss and display-error lines describe the message shown.
 */
package com.quabelix.firebaseinappmessaging;

import static org.junit.Assert.assertEquals;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason;
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import host.FreshProcess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InAppMessagingBindingTest {
    /**
     * This is how a shown message is described: type, campaign metadata, then the custom data
     * count and pairs; each listener line ends with it.
     */
    private static final String SHOWN = "message: type: MODALmetadata: {campaign: level_up(level_up-campaign), test: true}, "
            + "data: [1] {event=level_up}";

    @Before
    public void setUp() throws Exception {
        // Resets the binding and both Firebase singletons so that no listener or instance carries
        // over between tests.
        FreshProcess.reset(InAppMessagingBinding.class, FirebaseInAppMessaging.class, FirebaseInAppMessagingDisplay.class);
    }

    private static List<String> logged() {
        return ShadowLog.getLogsForTag(InAppMessagingBinding.LOG_TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void initializeAttachesListenersOnTheFirstTrigger() {
        InAppMessagingBinding.getInstance().initialize();
        assertEquals(Arrays.asList("initialize start", "isAutomaticDataCollectionEnabled: true",
                "registerDisplayListener", "initialize end"), logged());

        InAppMessagingBinding.getInstance().triggerEvent("level_up");
        FirebaseInAppMessagingDisplay.getInstance().clickMessage();
        FirebaseInAppMessagingDisplay.getInstance().dismissMessage();
        FirebaseInAppMessagingDisplay.getInstance().failToDisplay(InAppMessagingErrorReason.IMAGE_FETCH_ERROR);
        // subList(5, 13) skips the four initialize lines and the "trigger event" line that come
        // before onFiamTrigger.
        assertEquals(Arrays.asList("onFiamTrigger", "registerListeners", "impression: " + SHOWN,
                "onFiamClick", "click action: url: app://level_up, " + SHOWN,
                "onFiamDismiss", "dismiss: " + SHOWN,
                "display error: reason: IMAGE_FETCH_ERROR, " + SHOWN), logged().subList(5, 13));
    }

    @Test
    public void triggerEventShowsAMessageForThatEvent() {
        InAppMessagingBinding.getInstance().triggerEvent("level_up");
        // Before initialize, a trigger only logs the event name.
        assertEquals(Arrays.asList("trigger event: level_up"), logged());

        InAppMessagingBinding.getInstance().initialize();
        InAppMessagingBinding.getInstance().triggerEvent("level_up");
        // The first trigger line, four lines from initialize, then the second trigger's event,
        // onFiamTrigger and registerListeners lines put the impression at index 8.
        assertEquals("impression: " + SHOWN, logged().get(8));
    }
}
