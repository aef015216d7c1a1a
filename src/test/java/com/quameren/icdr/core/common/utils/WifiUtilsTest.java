/*
 * Checks SSID matching against MainAppConstant.wifiReg and the stripping of the quotes around an
 * SSID.
 */
package com.quameren.icdr.core.common.utils;

import com.quameren.icdr.mobile.MainAppConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WifiUtilsTest {

    @Test
    public void recorderSsidsMatchTheDevicePattern() {
        assertTrue(WifiUtils.matcher("carsmart-7A21", MainAppConstant.wifiReg));
        // Android can report an SSID wrapped in double quotes, and the quoted form must match too.
        assertTrue(WifiUtils.matcher("\"carsmart-7A21\"", MainAppConstant.wifiReg));
        assertFalse(WifiUtils.matcher("HomeWiFi", MainAppConstant.wifiReg));
        // The whole SSID must fit the pattern: a prefix or an inner space fails, and so do null
        // and empty text.
        assertFalse(WifiUtils.matcher("my-carsmart-7A21", MainAppConstant.wifiReg));
        assertFalse(WifiUtils.matcher("carsmart-7A 21", MainAppConstant.wifiReg));
        assertFalse(WifiUtils.matcher(null, MainAppConstant.wifiReg));
        assertFalse(WifiUtils.matcher("", MainAppConstant.wifiReg));
    }

    @Test
    public void quotesAroundSsidsAreRemoved() {
        assertEquals("HomeWiFi", WifiUtils.removeDoubleQuotes("\"HomeWiFi\""));
        // Text without quotes comes back unchanged, and a bare pair of quotes leaves empty text.
        assertEquals("HomeWiFi", WifiUtils.removeDoubleQuotes("HomeWiFi"));
        assertEquals("", WifiUtils.removeDoubleQuotes("\"\""));
    }
}
