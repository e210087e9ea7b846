// Stand-in for the survey SDK (not served by any registry): a placement that is ready to show its
// survey wall.
package com.fenlania.sdk;

import java.util.Map;

public class TRPlacement {
    private final String placementIdentifier;
    private final Map<String, String> customParameters;

    TRPlacement(String placementIdentifier, PlacementCustomParameters customParameters) {
        this.placementIdentifier = placementIdentifier;
        this.customParameters = customParameters == null ? null : customParameters.parameters;
    }

    public String getPlacementIdentifier() {
        return placementIdentifier;
    }

    public void showSurveyWall(SurveyListener listener) {
        showSurveyWall(listener, null);
    }

    public void showSurveyWall(SurveyListener listener, PlacementCustomParameters customParameters) {
        TapResearch.getInstance().showSurveyWall(this, listener, customParameters);
    }
}
