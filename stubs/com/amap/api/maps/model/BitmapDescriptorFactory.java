/*
 * Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptorFactory. The stand-in map
 * draws nothing but a plain background.
 */
package com.amap.api.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
