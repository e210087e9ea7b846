/*
 * Tests the bridge between Unity and the survey SDK under Robolectric, with a plain activity
 * playing Unity's player. Each test checks what the survey activity is started with and what Unity
 * is sent, read back from the "UnityPlayer" log lines that record each UnitySendMessage call. Much
 * of the bridge's work is posted to the main looper, so idle() runs before the checks.
 */
package com.fenlania.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenlania.internal.activities.survey.SurveyActivity;
import com.fenlania.sdk.TapResearch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.FreshProcess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TRUnityBridgeTest {
    /**
     * This is the payload for placement p1 with no custom parameters; the key is written as null
     * rather than left out.
     */
    private static final String P1 = "{\"placementIdentifier\":\"p1\",\"customParameters\":null}";

    private Activity player;

    @Before
    public void setUp() throws Exception {
        // Without this reset, an SDK instance or settings from a previous test would stay in
        // static fields, and the first test's assertNull would fail.
        FreshProcess.reset(TRUnityBridge.class, TapResearch.class);
        player = Robolectric.setupActivity(Activity.class);
    }

    private static void idle() {
        // Runs every task posted to the main looper; configure and initPlacement only take effect
        // after it, as the first and third tests show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Unity's "TapResearch" GameObject got through the given method. */
    private static List<String> sent(String method) {
        // Each line reads "UnitySendMessage TapResearch <method> <payload>", so the prefix picks
        // one method and the remainder is the payload, in send order.
        String prefix = "UnitySendMessage TapResearch " + method + " ";
        return ShadowLog.getLogsForTag("UnityPlayer").stream().filter(log -> log.msg.startsWith(prefix))
                .map(log -> log.msg.substring(prefix.length())).collect(Collectors.toList());
    }

    private void configure() {
        TRUnityBridge.configure("token", player, "2.1");
        idle();
    }

    /**
     * The placement must be initialised and the looper idled before showSurveyWall, since showing
     * an unknown placement starts nothing.
     */
    private Intent openWall(String customParameters) {
        TRUnityBridge.initPlacement("p1");
        idle();
        if (customParameters == null) {
            TRUnityBridge.showSurveyWall("p1");
        } else {
            TRUnityBridge.showSurveyWall("p1", customParameters);
        }
        return shadowOf(player).getNextStartedActivity();
    }

    private void finishSurveys(Intent wall, int... rewards) {
        // setup runs the survey activity to resumed, each completeSurvey adds one reward, and
        // destroying it closes the wall.
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class, wall).setup();
        for (int reward : rewards) {
            survey.get().completeSurvey(reward);
        }
        survey.destroy();
    }

    @Test
    public void configureRunsOnTheMainThreadAndReplaysEarlierSettings() {
        TRUnityBridge.setUniqueUserIdentifier("user-1");
        TRUnityBridge.setDebugMode(true);
        TRUnityBridge.setNavigationBarText("Surveys");
        TRUnityBridge.setNavigationBarColor("#112233");
        TRUnityBridge.setNavigationBarTextColor("#FFFFFF");
        // Settings made before configure are held and passed to the SDK when configure's posted
        // work runs, which is why getInstance is still null until idle.
        TRUnityBridge.configure("token", player, "2.1");
        assertNull(TapResearch.getInstance());
        idle();

        Intent wall = openWall(null);
        assertEquals("token", wall.getStringExtra("apiToken"));
        assertEquals("unity", wall.getStringExtra("platform"));
        assertEquals("2.1", wall.getStringExtra("version"));
        assertEquals("user-1", wall.getStringExtra("userIdentifier"));
        assertTrue(wall.getBooleanExtra("debugMode", false));
        assertEquals("Surveys", wall.getStringExtra("actionBarText"));
        // The colour strings are parsed with full alpha, so "#112233" becomes 0xFF112233.
        assertEquals(0xFF112233, wall.getIntExtra("actionBarColor", 0));
        assertEquals(0xFFFFFFFF, wall.getIntExtra("actionBarTextColor", 0));
    }

    @Test
    public void settingsAfterConfigureGoStraightToTheSdk() {
        configure();
        TRUnityBridge.setUniqueUserIdentifier("user-2");
        TRUnityBridge.setNavigationBarText("Earn");
        TRUnityBridge.setNavigationBarColor("#000080");
        TRUnityBridge.setNavigationBarTextColor("#00FF00");

        Intent wall = openWall(null);
        assertEquals("user-2", wall.getStringExtra("userIdentifier"));
        assertEquals("Earn", wall.getStringExtra("actionBarText"));
        assertEquals(0xFF000080, wall.getIntExtra("actionBarColor", 0));
        assertEquals(0xFF00FF00, wall.getIntExtra("actionBarTextColor", 0));
        // A string that isn't a colour throws at once.
        assertThrows(IllegalArgumentException.class, () -> TRUnityBridge.setNavigationBarColor("navy-ish"));
    }

    @Test
    public void initPlacementTellsUnityThePlacementIsReady() {
        configure();
        TRUnityBridge.initPlacement("p1");
        assertEquals(0, sent("OnTapResearchPlacementReady").size());
        idle();
        // Only the age entry reaches the payload: the entry with an empty key and the level entry
        // after it are both absent.
        TRUnityBridge.initPlacement("p2", "{\"ParameterList\":[{\"key\":\"age\",\"value\":\"30\"},"
                + "{\"key\":\"\",\"value\":\"x\"},{\"key\":\"level\",\"value\":\"9\"}]}");
        idle();

        assertEquals(Arrays.asList(P1, "{\"placementIdentifier\":\"p2\",\"customParameters\":{\"age\":\"30\"}}"),
                sent("OnTapResearchPlacementReady"));
    }

    @Test
    public void showSurveyWallReportsOpenedThenDismissed() {
        configure();
        TRUnityBridge.showSurveyWall("unknown");
        assertNull(shadowOf(player).getNextStartedActivity());

        Intent wall = openWall("{\"ParameterList\":[{\"key\":\"source\",\"value\":\"shop\"}]}");
        // Custom parameters reach the survey activity as a serializable map, not as the JSON
        // string.
        assertEquals(Collections.singletonMap("source", "shop"), (Map<?, ?>) wall.getSerializableExtra("customParameters"));
        assertEquals(Collections.singletonList(P1), sent("TapResearchOnSurveyWallOpened"));
        assertEquals(0, sent("TapResearchOnSurveyWallDismissed").size());

        finishSurveys(wall);
        assertEquals(Collections.singletonList(P1), sent("TapResearchOnSurveyWallDismissed"));
    }

    @Test
    public void rewardsReachUnityOneByOneOrAsACollection() {
        configure();
        TRUnityBridge.setReceiveRewardCollection(false);
        // With collection off, two completed surveys give two separate reward messages, in order.
        finishSurveys(openWall(null), 5, 7);
        assertEquals(Arrays.asList("{\"placementIdentifier\":\"p1\",\"rewardAmount\":5}",
                "{\"placementIdentifier\":\"p1\",\"rewardAmount\":7}"), sent("OnTapResearchDidReceiveReward"));

        TRUnityBridge.setReceiveRewardCollection(true);
        finishSurveys(openWall(null), 3);
        assertEquals(Collections.singletonList("[{\"placementIdentifier\":\"p1\",\"rewardAmount\":3}]"),
                sent("OnTapResearchDidReceiveRewardCollection"));
        // With collection on, the later reward goes only to the collection method, and the
        // single-reward list stays at its earlier two.
        assertEquals(2, sent("OnTapResearchDidReceiveReward").size());
    }

    @Test
    public void placementEventsReachUnity() {
        configure();
        // An empty placement identifier is reported as unavailable, with the empty string as
        // payload.
        TRUnityBridge.initPlacement("");
        idle();
        assertEquals(Collections.singletonList(""), sent("OnTapResearchPlacementEventUnavailable"));

        finishSurveys(openWall(null));
        assertEquals(Collections.singletonList(P1), sent("OnTapResearchPlacementEventReady"));
    }
}
