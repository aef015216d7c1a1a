/*
 * Describes a screenshot to save from a video: the source VPFile, the new URI, an edit time
 * string, a start time held as a double and a storage id; toString formats them for logging.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class SaveVideoScreenShotEvent {

    public VPFile oldVideo;
    public String newUri;
    public String editTime;
    public double startTime;
    public int storageId;

    @Override
    public String toString() {
        return "SaveEditedVideoEvent{" +
            "oldVideo=" + oldVideo +
            ", newUri='" + newUri + '\'' +
            ", editTime='" + editTime + '\'' +
            ", startTime=" + startTime +
            '}';
    }
}
