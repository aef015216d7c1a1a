/*
 * Stand-in for the AMap SDK class com.amap.api.services.core.LatLonPoint. The stand-in map draws
 * nothing but a plain background.
 */
package com.amap.api.services.core;

/**
 * A point in degrees, as the search services take and give it.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
