// Stand-in for the survey SDK (not served by any registry).
package com.fenlania.sdk;

public interface SurveyListener {
    void onSurveyWallOpened();

    void onSurveyWallDismissed();
}
