/*
 * Bridges a Unity game to the survey SDK: Unity calls these static methods, and SDK callbacks come
 * back as UnitySendMessage calls to the "TapResearch" game object, mostly carrying JSON built by
 * JsonHelper. configure must be called first; it keeps the activity, hooks activity lifecycle
 * events and posts a ConfigureAction to the main thread. Setters called before that action runs
 * only store their values in static fields, and the action replays them once sConfigured is true.
 * Placements reported ready by the SDK are cached in sPlacementMap by identifier so that
 * showSurveyWall can find them later.
 */
package com.fenlania.unitybridge;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenlania.helpers.JsonHelper;
import com.fenlania.internal.activities.survey.SurveyActivity;
import com.fenlania.sdk.PlacementCustomParameters;
import com.fenlania.sdk.PlacementEventListener;
import com.fenlania.sdk.PlacementListener;
import com.fenlania.sdk.RewardCollectionListener;
import com.fenlania.sdk.RewardListener;
import com.fenlania.sdk.SurveyListener;
import com.fenlania.sdk.TRPlacement;
import com.fenlania.sdk.TRReward;
import com.fenlania.sdk.TapResearch;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TRUnityBridge {

    private static final String TAG = TRUnityBridge.class
            .getName();

    /**
     * Set only in ConfigureAction.run, on the main thread, right after the SDK is configured; each
     * setter checks it to choose between caching a value and forwarding it to the SDK.
     */
    private static boolean sConfigured = false;

    private static boolean sIsDebugMode;

    /**
     * Cached only while unconfigured; ConfigureAction replays it when it is non-empty.
     */
    private static String sUserIdentifier;

    private static String sNavigationBarText;

    private static String sNavigationBarColorHex;

    private static String sNavigationBarTextColorHex;

    private static RewardListener sRewardListener;

    private static RewardCollectionListener sRewardCollectionListener;

    private static PlacementEventListener sPlacementEventListener;

    /**
     * Kept because ConfigureAction runs later on the main thread and needs the activity to
     * configure the SDK.
     */
    private static Activity sCurrentActivity;

    /**
     * Keyed by placement identifier, so a later ready callback for the same identifier replaces
     * the earlier placement. The synchronized wrapper makes single puts and gets atomic when
     * callbacks and Unity calls come from different threads.
     */
    private static Map<String, TRPlacement> sPlacementMap = Collections.synchronizedMap(new HashMap<String, TRPlacement>());

    /**
     * Picks which listener receiveRewardListener installs: true gives the list-based collection
     * listener, false the single-reward listener.
     */
    private static boolean sReceiveRewardCollection = false;

    /**
     * Records that Unity asked for reward delivery at least once; without it ConfigureAction
     * installs no reward listener.
     */
    private static boolean sRewardListenerRequested = false;

    private TRUnityBridge() {
    }

    /**
     * The early return depends on sConfigured, which only becomes true once the posted
     * ConfigureAction has run, not when this method returns.
     */
    public static void configure(String apiToken, Activity activity,
                                 String version) {
        if (sConfigured) {
            return;
        }
        sCurrentActivity = activity;

        // Registered on the Application, so the callbacks see every activity, including the SDK's
        // SurveyActivity.
        activity.getApplication().registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity,
                                                            Bundle outState) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (!(activity instanceof SurveyActivity)) {
                            return;
                        }
                        // Register the reward listener again once the survey activity is gone.
                        receiveRewardListener();
                    }

                    @Override
                    public void onActivityCreated(Activity activity,
                                                  Bundle savedInstanceState) {
                        // Detaches both reward listeners from the SDK while a survey activity
                        // exists; onActivityDestroyed installs the chosen kind again.
                        if (activity instanceof SurveyActivity) {
                            TapResearch.getInstance().setRewardCollectionListener(null);
                            TapResearch.getInstance().setRewardListener(null);
                        }
                    }
                });
        // Must exist before the ConfigureAction runs, because run passes it to
        // TapResearch.configure.
        sPlacementEventListener = new UnityPlacementEventListener();

        // The constructor posts the action itself, so no reference is kept.
        new ConfigureAction(apiToken, version);
    }

    private static void receiveRewardListener() {
        // Before configuration has run this only logs. setReceiveRewardCollection has still stored
        // the flag by then, and ConfigureAction replays it.
        if (!sConfigured) {
            Log.e(TAG, "receiveRewardListener: Tapresearch SDK not configured.");
            return;
        }

        // Each call creates a new listener of the chosen kind only; a listener of the other kind
        // set earlier is not cleared here.
        if (sReceiveRewardCollection) {
            sRewardCollectionListener = new UnityRewardCollectionListener();
            TapResearch.getInstance().setRewardCollectionListener(
                    sRewardCollectionListener);
        } else {
            sRewardListener = new UnityRewardsListener();
            TapResearch.getInstance().setRewardListener(sRewardListener);
        }
    }


    public static void initPlacement(String placementIdentifier) {
        Log.d(TAG, String.format("Init placement %s", placementIdentifier));
        // execute posts the SDK call to the main looper, so it runs after any ConfigureAction
        // posted earlier from the same thread.
        new TRUnityBridge.InitPlacementRunnable(placementIdentifier).execute();
    }

    public static void initPlacement(String placementIdentifier, String customParams) {
        Log.d(TAG, String.format("Init placement customParams %s", placementIdentifier));
        // May be null, which InitPlacementRunnable passes through unchanged to the SDK.
        PlacementCustomParameters customParameters = convertCustomParameterFromJson(customParams);
        new TRUnityBridge.InitPlacementRunnable(placementIdentifier, customParameters).execute();
    }

    public static void showSurveyWall(String placementIdentifier) {
        // Returns without any Unity message if no ready callback has stored this identifier yet,
        // so Unity should wait for a ready message first.
        final TRPlacement placement = sPlacementMap.get(placementIdentifier);
        if (placement == null) {
            return;
        }

        // Both callbacks serialize the placement captured here, not a fresh lookup from the map.
        placement.showSurveyWall(new SurveyListener() {
            @Override
            public void onSurveyWallOpened() {
                UnityPlayer.UnitySendMessage("TapResearch", "TapResearchOnSurveyWallOpened", new JsonHelper().toJson(placement).toString());
            }

            @Override
            public void onSurveyWallDismissed() {
                UnityPlayer.UnitySendMessage("TapResearch", "TapResearchOnSurveyWallDismissed", new JsonHelper().toJson(placement).toString());
            }
        });
    }

    public static void showSurveyWall(String placementIdentifier, String customParameters) {
        final TRPlacement placement = sPlacementMap.get(placementIdentifier);
        if (placement == null) {
            return;
        }

        // Parsed before showing; a null result is passed to the SDK as is.
        PlacementCustomParameters parameters = convertCustomParameterFromJson(customParameters);

        placement.showSurveyWall(new SurveyListener() {
            @Override
            public void onSurveyWallOpened() {
                UnityPlayer.UnitySendMessage("TapResearch", "TapResearchOnSurveyWallOpened", new JsonHelper().toJson(placement).toString());
            }

            @Override
            public void onSurveyWallDismissed() {
                UnityPlayer.UnitySendMessage("TapResearch", "TapResearchOnSurveyWallDismissed", new JsonHelper().toJson(placement).toString());
            }
        }, parameters);
    }

    /**
     * A null or empty string returns null. Otherwise it expects {"ParameterList":[...]}, maps each
     * element to a PlacementParameter with JsonHelper and adds them in order. On a JSONException
     * or a rejected parameter it prints the trace and returns the object built so far: for
     * example, if the third element fails, the first two stay; if the text is not valid JSON, an
     * empty object is returned.
     */
    private static PlacementCustomParameters convertCustomParameterFromJson(String customParameters) {
        PlacementCustomParameters pcp = null;
        if (customParameters != null && !customParameters.isEmpty()) {
            try {
                Log.d(TAG, String.format("Custom parameter - %s", customParameters));
                pcp = new PlacementCustomParameters();
                JSONObject jobj = new JSONObject(customParameters);
                JSONArray jarr = jobj.getJSONArray("ParameterList");
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject j = jarr.getJSONObject(i);
                    PlacementCustomParameters.PlacementParameter param = new JsonHelper().fromJson(j, PlacementCustomParameters.PlacementParameter.class);
                    pcp.addParameter(param);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PlacementCustomParameters.PlacementCustomParametersException e) {
                e.printStackTrace();
            }
        }
        return pcp;
    }


    /**
     * After configuration the value goes straight to the SDK and the cached field is not updated.
     */
    public static void setUniqueUserIdentifier(String userIdentifier) {
        if (sConfigured) {
            TapResearch.getInstance().setUniqueUserIdentifier(userIdentifier);
        } else {
            sUserIdentifier = userIdentifier;
        }
    }


    public static void setDebugMode(boolean isDebugMode) {
        Log.i(TAG, "Setting debug mode " + isDebugMode);
        // Stored in every case, but ConfigureAction replays it only when true, since false is
        // already the field's default.
        sIsDebugMode = isDebugMode;
        if (sConfigured) {
            TapResearch.getInstance().setDebugMode(isDebugMode);
        }
    }


    public static void setNavigationBarText(String navigationText) {
        sNavigationBarText = navigationText;
        if (sConfigured) {
            TapResearch.getInstance().setActionBarText(navigationText);
        }
    }

    /**
     * Before configuration receiveRewardListener only logs, so the requested flag is what lets
     * ConfigureAction install the listener later.
     */
    public static void setReceiveRewardCollection(boolean rewardCollection) {
        sReceiveRewardCollection = rewardCollection;
        sRewardListenerRequested = true;
        receiveRewardListener();
    }


    public static void setNavigationBarColor(String colorHex) {
        sNavigationBarColorHex = colorHex;
        if(sConfigured) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; "#FF0000" gives
            // 0xFFFF0000, opaque red. It throws IllegalArgumentException for unknown strings, and
            // here that exception reaches the caller.
            int color = Color.parseColor(colorHex);
            TapResearch.getInstance().setActionBarColor(color);
        }
    }

    public static void setNavigationBarTextColor(String colorHex) {
        sNavigationBarTextColorHex = colorHex;
        if(sConfigured) {
            int color = Color.parseColor(colorHex);
            TapResearch.getInstance().setActionBarTextColor(color);
        }
    }

    /**
     * Constructing one schedules it on the main thread; run then configures the SDK and replays
     * every value cached before configuration.
     */
    static class ConfigureAction implements Runnable {
        private final String mApiToken;
        private final String mVersion;

        ConfigureAction(String apiToken, String version) {
            mApiToken = apiToken;
            mVersion = version;
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            // Only logs; configuration goes ahead with the same activity.
            if(sCurrentActivity.getApplication() == null){
                Log.d(TAG,"appliction is null");
            }
            TapResearch.configure(mApiToken, sCurrentActivity,
                    "unity", mVersion, sPlacementEventListener);
            // Set before the replays so that each setter below takes its configured branch and
            // forwards its value to the SDK.
            sConfigured = true;

            // An empty identifier is not replayed.
            if (sUserIdentifier != null && sUserIdentifier.length() > 0) {
                TRUnityBridge.setUniqueUserIdentifier(sUserIdentifier);
            }

            if (sIsDebugMode) {
                TRUnityBridge.setDebugMode(sIsDebugMode);
            }

            if (sNavigationBarText != null) {
                TRUnityBridge.setNavigationBarText(sNavigationBarText);
            }

            if (sNavigationBarColorHex != null) {
                TRUnityBridge.setNavigationBarColor(sNavigationBarColorHex);
            }

            if (sNavigationBarTextColorHex != null) {
                TRUnityBridge.setNavigationBarTextColor(sNavigationBarTextColorHex);
            }

            // Uses the stored sReceiveRewardCollection flag, so only the last choice made before
            // configuration takes effect.
            if (sRewardListenerRequested) {
                receiveRewardListener();
            }
        }
    }

    /**
     * Built with the one-argument constructor, customParameters stays null.
     */
    private static class InitPlacementRunnable implements Runnable {

        private final String mPlacementIdentifier;

        private PlacementCustomParameters customParameters;

        public InitPlacementRunnable(String placementIdentifier) {
            mPlacementIdentifier = placementIdentifier;
        }

        public InitPlacementRunnable(String placementIdentifier, PlacementCustomParameters customParameters) {
            mPlacementIdentifier = placementIdentifier;
            this.customParameters = customParameters;
        }

        public void execute() {
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            // The placement is cached before Unity is told it is ready, so a showSurveyWall call
            // made in response to that message finds it.
            TapResearch.getInstance().initPlacement(mPlacementIdentifier, customParameters, new PlacementListener() {
                @Override
                public void onPlacementReady(TRPlacement placement) {
                    Log.d(TAG, "Placement is ready");
                    sPlacementMap.put(placement.getPlacementIdentifier(), placement);
                    String placementStr = new JsonHelper().toJson(placement).toString();
                    Log.i(TAG, placementStr);
                    UnityPlayer.UnitySendMessage("TapResearch",
                            "OnTapResearchPlacementReady", placementStr);
                }
            });

        }
    }


    /**
     * Receives the SDK-wide placement events given to TapResearch.configure; it caches ready
     * placements the same way InitPlacementRunnable does.
     */
    private static class UnityPlacementEventListener implements
            PlacementEventListener {


        @Override
        public void placementReady(TRPlacement placement) {
            sPlacementMap.put(placement.getPlacementIdentifier(), placement);

            UnityPlayer.UnitySendMessage("TapResearch",
                    "OnTapResearchPlacementEventReady", new JsonHelper().toJson(placement).toString());

        }

        @Override
        public void placementUnavailable(String placementId) {
            // Sends the bare placement identifier, not JSON, so the Unity side must handle a plain
            // string here.
            UnityPlayer.UnitySendMessage("TapResearch",
                    "OnTapResearchPlacementEventUnavailable", placementId);

        }

    }

    private static class UnityRewardCollectionListener implements
            RewardCollectionListener {

        @Override
        public void onDidReceiveReward(List<TRReward> list) {
            try {
                UnityPlayer.UnitySendMessage("TapResearch",
                        "OnTapResearchDidReceiveRewardCollection",
                        JsonHelper.toJSON(list).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private static class UnityRewardsListener implements
            RewardListener {

        @Override
        public void onDidReceiveReward(TRReward reward) {
            UnityPlayer.UnitySendMessage("TapResearch",
                    "OnTapResearchDidReceiveReward",
                    new JsonHelper().toJson(reward).toString());
        }

    }
}
