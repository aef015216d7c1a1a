/*
 * Response event with no fields, whose toString prints only its class name and empty braces.
 */
package com.quameren.icdr.core.model.event;

public class RestartDeviceResponse {
    @Override
    public String toString() {
        return "RestartDeviceResponse{" +
            '}';
    }
}
