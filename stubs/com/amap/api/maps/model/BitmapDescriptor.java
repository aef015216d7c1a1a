/*
 * Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptor. The stand-in map draws
 * nothing but a plain background, so the image is never loaded.
 */
package com.amap.api.maps.model;

/**
 * Names the image of a marker by its drawable resource id.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
