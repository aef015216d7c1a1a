/*
 * Stand-in for the AMap SDK class com.amap.api.maps.model.LatLngBounds. The stand-in map draws
 * nothing but a plain background.
 */
package com.amap.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A box given by its south-west and north-east corners. It does not wrap across the 180th
 * meridian.
 */
public final class LatLngBounds implements Parcelable {

    public final LatLng southwest;

    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        southwest.writeToParcel(dest, flags);
        northeast.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel source) {
            LatLng southwest = LatLng.CREATOR.createFromParcel(source);
            LatLng northeast = LatLng.CREATOR.createFromParcel(source);
            return new LatLngBounds(southwest, northeast);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /**
     * Collects points and builds the smallest box that holds them all.
     */
    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
