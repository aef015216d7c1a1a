/*
 * Stand-in for the AMap SDK class com.amap.api.services.geocoder.GeocodeResult. The stand-in map
 * draws nothing but a plain background.
 */
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * The answer to a {@link GeocodeQuery}.
 */
public class GeocodeResult {

    private final GeocodeQuery query;
    private final List<GeocodeAddress> addresses;

    GeocodeResult(GeocodeQuery query, List<GeocodeAddress> addresses) {
        this.query = query;
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
