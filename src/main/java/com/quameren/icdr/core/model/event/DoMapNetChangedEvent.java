/*
 * Carries a single netChanged flag, which stays false unless a sender sets it.
 */
package com.quameren.icdr.core.model.event;

public class DoMapNetChangedEvent {

    public boolean netChanged = false;

}
