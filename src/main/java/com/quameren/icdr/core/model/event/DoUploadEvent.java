/*
 * Carries a VPFile and two independent boolean flags for an upload action.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class DoUploadEvent {
    public VPFile vpWrapper;
    public boolean jiaoguanju;
    public boolean baoxiangongsi;
}
