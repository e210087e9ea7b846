// Stand-in for the survey SDK's survey wall (not served by any registry): a plain activity; the
// rewards earned in it are paid out when it is destroyed.
package com.fenlania.internal.activities.survey;

import android.app.Activity;

import java.util.ArrayList;

public class SurveyActivity extends Activity {

    /** Stands for the user finishing a survey worth rewardAmount (for the example and tests only). */
    public void completeSurvey(int rewardAmount) {
        ArrayList<Integer> rewards = getIntent().getIntegerArrayListExtra("rewards");
        if (rewards == null) {
            rewards = new ArrayList<>();
        }
        rewards.add(rewardAmount);
        getIntent().putIntegerArrayListExtra("rewards", rewards);
    }
}
