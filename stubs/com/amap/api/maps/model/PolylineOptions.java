/*
 * Stand-in for the AMap SDK class com.amap.api.maps.model.PolylineOptions. The stand-in map draws
 * nothing but a plain background.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The points and colour of a new line. Each setter returns this options object, so calls chain.
 */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();
    int color = 0xFF000000;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
