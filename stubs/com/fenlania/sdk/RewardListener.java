// Stand-in for the survey SDK (not served by any registry).
package com.fenlania.sdk;

public interface RewardListener {
    void onDidReceiveReward(TRReward reward);
}
