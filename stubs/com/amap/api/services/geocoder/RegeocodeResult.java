/*
 * Stand-in for the AMap SDK class com.amap.api.services.geocoder.RegeocodeResult. The stand-in map
 * draws nothing but a plain background.
 */
package com.amap.api.services.geocoder;

/**
 * The answer to a {@link RegeocodeQuery}.
 */
public class RegeocodeResult {

    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
