/*
 * Lists five download states for a remote item, with no logic attached to them.
 */
package com.quameren.icdr.core.model.remote;

public enum DownloadState {

    COMMON, WAITING, DOWNLOADING, DELETING, PROTECTING
}
