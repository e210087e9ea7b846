// Stand-in for the survey SDK (not served by any registry).
package com.fenlania.sdk;

public interface PlacementListener {
    void onPlacementReady(TRPlacement placement);
}
