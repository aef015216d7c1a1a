/*
 * Stand-in for the AMap SDK class com.amap.api.services.geocoder.RegeocodeQuery. The stand-in map
 * draws nothing but a plain background.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Asks for the address of a point, within radius metres; latLonType names the point's coordinate
 * system ({@link GeocodeSearch#AMAP}).
 */
public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
