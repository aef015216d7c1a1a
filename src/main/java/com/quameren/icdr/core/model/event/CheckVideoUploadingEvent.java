/*
 * Holds a VPFile together with a coverOld flag, and has no behavior of its own.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class CheckVideoUploadingEvent {
    public boolean coverOld;
    public VPFile oldVideo;
}
