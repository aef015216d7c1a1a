/*
 * Stand-in for the AMap SDK class com.amap.api.maps.model.CameraPosition. The stand-in map draws
 * nothing but a plain background.
 */
package com.amap.api.maps.model;

/**
 * Where the camera looks: the point at the centre of the view and the zoom level (3 to 20, each
 * level doubling the scale).
 */
public final class CameraPosition {

    public final LatLng target;

    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
