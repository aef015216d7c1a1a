/*
 * Describes an edited video to save: the source VPFile, whether to cover it, the new URI, an edit
 * time string, a start time held as a double and a storage id; toString formats these for logging.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class SaveEditedVideoEvent {

    public VPFile oldVideo;
    public boolean coverOld;
    public String newUri;
    public String editTime;
    public double startTime;
    public int storageId;

    @Override
    public String toString() {
        return "SaveEditedVideoEvent{" +
            "oldVideo=" + oldVideo +
            ", coverOld=" + coverOld +
            ", newUri='" + newUri + '\'' +
            ", editTime='" + editTime + '\'' +
            ", startTime=" + startTime +
            '}';
    }
}
