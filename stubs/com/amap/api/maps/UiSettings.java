/*
 * Stand-in for the AMap SDK class com.amap.api.maps.UiSettings. The stand-in map draws nothing but
 * a plain background, so it has no controls to show.
 */
package com.amap.api.maps;

/**
 * Switches for the map's on-screen controls and gestures. The stand-in only keeps them.
 */
public final class UiSettings {

    private boolean scaleControlsEnabled;
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
