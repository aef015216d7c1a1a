/*
 * Carries a connection flag plus ssid and password strings, which start empty rather than null.
 */
package com.quameren.icdr.core.model.event;

public class DeviceConnectEvent {

    public boolean connected = false;

    public String ssid = "";

    public String password = "";
}
