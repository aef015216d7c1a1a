/*
 * Lists four upload states for a local item, with no logic attached to them.
 */
package com.quameren.icdr.core.model.local;

public enum UploadState {

    COMMON, WAITING, UPLOADING, DELETING
}
