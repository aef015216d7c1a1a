/*
 * Stand-in for the AMap SDK class com.amap.api.maps.AMapUtils. The stand-in map draws nothing but a
 * plain background.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Distance helpers.
 */
public final class AMapUtils {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private AMapUtils() {
    }

    /**
     * Great-circle distance in metres between two points (haversine formula on a sphere).
     */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
    }
}
