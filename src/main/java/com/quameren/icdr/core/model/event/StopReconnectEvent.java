/*
 * Marker event with no fields, so a receiver reacts to its type alone.
 */
package com.quameren.icdr.core.model.event;

public class StopReconnectEvent {
}
