/*
 * Stand-in for the AMap SDK class com.amap.api.services.geocoder.RegeocodeAddress. The stand-in map
 * draws nothing but a plain background.
 */
package com.amap.api.services.geocoder;

/**
 * The address found for a point.
 */
public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
