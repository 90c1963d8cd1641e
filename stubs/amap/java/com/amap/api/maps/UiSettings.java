// Stand-in for the AMap SDK's UI settings: switches for on-map controls that are not drawn here.
package com.amap.api.maps;

public final class UiSettings {
    private boolean myLocationButton, zoomControls = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
