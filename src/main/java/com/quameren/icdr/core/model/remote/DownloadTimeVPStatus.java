/*
 * Pairs a DownloadState with an int progress value for one remote item, and toString prints both
 * for logging.
 */
package com.quameren.icdr.core.model.remote;

public class DownloadTimeVPStatus {

    public DownloadState downloadState;

    public int progress;

    @Override
    public String toString() {
        return "DownloadTimeVPStatus{" +
            "progress=" + progress +
            ", downloadState=" + downloadState +
            '}';
    }
}
