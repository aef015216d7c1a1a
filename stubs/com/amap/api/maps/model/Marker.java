/*
 * Stand-in for the AMap SDK class com.amap.api.maps.model.Marker. The stand-in map draws nothing
 * but a plain background, so markers are kept but not drawn.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * A marker on an {@link AMap}. Its info window is built by the map's InfoWindowAdapter each time
 * it is shown, and the map shows one info window at a time.
 */
public final class Marker {

    private final AMap map;
    private final LatLng position;
    private String title;
    private BitmapDescriptor icon;

    /**
     * Called by {@link AMap#addMarker(MarkerOptions)}.
     */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    /**
     * Takes the marker off the map, closing its info window.
     */
    public void remove() {
        map.removeMarker(this);
    }

    /**
     * Drops the icon; the marker should not be used afterwards.
     */
    public void destroy() {
        icon = null;
    }
}
