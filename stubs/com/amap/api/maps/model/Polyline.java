/*
 * Stand-in for the AMap SDK class com.amap.api.maps.model.Polyline. The stand-in map draws nothing
 * but a plain background, so lines are kept but not drawn.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on an {@link AMap} through its points, in order.
 */
public final class Polyline {

    private final AMap map;
    private final List<LatLng> points;
    private final int color;

    /**
     * Called by {@link AMap#addPolyline(PolylineOptions)}.
     */
    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
    }

    public void remove() {
        map.removePolyline(this);
    }
}
