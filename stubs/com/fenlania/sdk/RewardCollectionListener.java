// Stand-in for the survey SDK (not served by any registry).
package com.fenlania.sdk;

import java.util.List;

public interface RewardCollectionListener {
    void onDidReceiveReward(List<TRReward> rewards);
}
