// Stand-in for the survey SDK's entry point (not served by any registry): placements are ready at
// once, and the survey wall is SurveyActivity, started with the settings kept here.
package com.fenlania.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenlania.internal.activities.survey.SurveyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TapResearch {
    private static TapResearch sInstance;

    private final String mApiToken;
    private final Activity mActivity;
    private final String mPlatform;
    private final String mVersion;
    private final PlacementEventListener mPlacementEventListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mUserIdentifier;
    private boolean mDebugMode;
    private String mActionBarText;
    private Integer mActionBarColor;
    private Integer mActionBarTextColor;
    private RewardListener mRewardListener;
    private RewardCollectionListener mRewardCollectionListener;
    private TRPlacement mShownPlacement;
    private SurveyListener mSurveyListener;

    private TapResearch(String apiToken, Activity activity, String platform, String version,
                        PlacementEventListener placementEventListener) {
        mApiToken = apiToken;
        mActivity = activity;
        mPlatform = platform;
        mVersion = version;
        mPlacementEventListener = placementEventListener;
    }

    public static void configure(String apiToken, Activity activity, String platform, String version,
                                 PlacementEventListener placementEventListener) {
        sInstance = new TapResearch(apiToken, activity, platform, version, placementEventListener);
        activity.getApplication().registerActivityLifecycleCallbacks(sInstance.mSurveyWatcher);
    }

    public static TapResearch getInstance() {
        return sInstance;
    }

    public void setUniqueUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setActionBarText(String text) {
        mActionBarText = text;
    }

    public void setActionBarColor(int color) {
        mActionBarColor = color;
    }

    public void setActionBarTextColor(int color) {
        mActionBarTextColor = color;
    }

    public void setRewardListener(RewardListener listener) {
        mRewardListener = listener;
    }

    public void setRewardCollectionListener(RewardCollectionListener listener) {
        mRewardCollectionListener = listener;
    }

    public void initPlacement(String placementIdentifier, PlacementCustomParameters customParameters,
                              PlacementListener listener) {
        if (placementIdentifier == null || placementIdentifier.isEmpty()) {
            mMainHandler.post(() -> mPlacementEventListener.placementUnavailable(placementIdentifier));
            return;
        }
        TRPlacement placement = new TRPlacement(placementIdentifier, customParameters);
        mMainHandler.post(() -> listener.onPlacementReady(placement));
    }

    void showSurveyWall(TRPlacement placement, SurveyListener listener,
                        PlacementCustomParameters customParameters) {
        mShownPlacement = placement;
        mSurveyListener = listener;
        Intent intent = new Intent(mActivity, SurveyActivity.class)
                .putExtra("apiToken", mApiToken)
                .putExtra("platform", mPlatform)
                .putExtra("version", mVersion)
                .putExtra("placementIdentifier", placement.getPlacementIdentifier())
                .putExtra("userIdentifier", mUserIdentifier)
                .putExtra("debugMode", mDebugMode)
                .putExtra("actionBarText", mActionBarText)
                .putExtra("actionBarColor", mActionBarColor)
                .putExtra("actionBarTextColor", mActionBarTextColor);
        if (customParameters != null) {
            intent.putExtra("customParameters", new HashMap<>(customParameters.parameters));
        }
        mActivity.startActivity(intent);
        listener.onSurveyWallOpened();
    }

    /** Ends the shown survey wall when its SurveyActivity goes, paying out what was earned in it. */
    private void surveyWallClosed(Activity survey) {
        TRPlacement placement = mShownPlacement;
        mShownPlacement = null;
        mSurveyListener.onSurveyWallDismissed();
        List<TRReward> rewards = new ArrayList<>();
        ArrayList<Integer> amounts = survey.getIntent().getIntegerArrayListExtra("rewards");
        if (amounts != null) {
            for (int amount : amounts) {
                rewards.add(new TRReward(placement.getPlacementIdentifier(), amount));
            }
        }
        if (mRewardListener != null) {
            for (TRReward reward : rewards) {
                mRewardListener.onDidReceiveReward(reward);
            }
        }
        if (!rewards.isEmpty() && mRewardCollectionListener != null) {
            mRewardCollectionListener.onDidReceiveReward(rewards);
        }
        mPlacementEventListener.placementReady(placement);
    }

    private final Application.ActivityLifecycleCallbacks mSurveyWatcher =
            new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof SurveyActivity && mShownPlacement != null) {
                surveyWallClosed(activity);
            }
        }
    };
}
