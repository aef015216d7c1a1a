/*
 * Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdate. The stand-in map draws nothing
 * but a plain background.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * A camera change made by {@link CameraUpdateFactory}: a new centre, a new centre and zoom, or a
 * box to fit into the view. Fitting uses Web-Mercator math with 256-pixel tiles.
 */
public final class CameraUpdate {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;
    private static final int TILE_SIZE = 256;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /**
     * A NaN zoom keeps the current zoom; a non-null bounds overrides target and zoom.
     */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Gives the camera after this change, for a view of the given size in pixels. Without a size
     * (the view not laid out yet) a box is only centred, at the current zoom.
     */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            float newZoom = Float.isNaN(zoom) ? current.zoom : clamp(zoom);
            return new CameraPosition(target, newZoom);
        }
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        LatLng center = new LatLng(latitude((north + south) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        int w = width - 2 * padding;
        int h = height - 2 * padding;
        if (w <= 0 || h <= 0) {
            return new CameraPosition(center, current.zoom);
        }
        // At zoom z the world is TILE_SIZE * 2^z pixels wide; take the larger zoom that still fits.
        double zoomX = log2(w / (TILE_SIZE * (east - west)));
        double zoomY = log2(h / (TILE_SIZE * (south - north)));
        return new CameraPosition(center, clamp((float) Math.min(zoomX, zoomY)));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /**
     * Longitude to a world x from 0 (180 W) to 1 (180 E).
     */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Latitude to a world y from 0 (north edge) to 1 (south edge).
     */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
