/*
 * Marker event with no fields, so only its type tells a receiver anything.
 */
package com.quameren.icdr.core.model.event;

public class DoMapChangeNetEvent {
}
