/*
 * Pairs an UploadState with an int progress value for one local item.
 */
package com.quameren.icdr.core.model.local;

public class UploadTimeVPStatus {

    public UploadState uploadState;

    public int progress;
}
