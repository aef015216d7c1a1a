/*
 * Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdateFactory. The stand-in map draws
 * nothing but a plain background.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Makes the camera changes that {@link AMap#moveCamera} and {@link AMap#animateCamera} apply.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Centres on the point and keeps the zoom.
     */
    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    /**
     * Centres on the box and zooms so it fits the view, with padding pixels kept free on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, Float.NaN, bounds, padding);
    }
}
