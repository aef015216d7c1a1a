/*
 * Carries a saved flag and a VPFile, and toString prints both so the event can be logged on one
 * line.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class CapturedVideoSavedEvent {
    public boolean saved;
    public VPFile newPhoto;

    @Override
    public String toString() {
        return "CapturedVideoSavedEvent{" +
            "newPhoto=" + newPhoto +
            ", saved=" + saved +
            '}';
    }
}
