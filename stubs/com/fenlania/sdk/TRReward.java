// Stand-in for the survey SDK (not served by any registry): a reward earned in a survey.
package com.fenlania.sdk;

public class TRReward {
    private final String placementIdentifier;
    private final int rewardAmount;

    TRReward(String placementIdentifier, int rewardAmount) {
        this.placementIdentifier = placementIdentifier;
        this.rewardAmount = rewardAmount;
    }
}
