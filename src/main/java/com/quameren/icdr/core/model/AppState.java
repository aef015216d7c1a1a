package com.quameren.icdr.core.model;

/**
 * Why the app was last stopped; null in the session cache means it was not stopped.
 */
public enum AppState {
    STOPPED_BY_HOME,
    STOPPED_BY_APP,
    STOPPED_BY_SHARE,
    STOPPED_BY_UPGRADE
}
