// Stand-in for the survey SDK (not served by any registry).
package com.fenlania.sdk;

public interface PlacementEventListener {
    void placementReady(TRPlacement placement);

    void placementUnavailable(String placementIdentifier);
}
