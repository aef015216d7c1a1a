/*
 * Stand-in for the AMap SDK class com.amap.api.services.geocoder.GeocodeQuery. The stand-in map
 * draws nothing but a plain background.
 */
package com.amap.api.services.geocoder;

/**
 * Asks for the points of a place name, within a city (a name or a city code).
 */
public class GeocodeQuery {

    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }
}
