/*
 * Carries a VPFile and a type string for an image share action.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class DoShareImageEvent {
    public VPFile vpWrapper;
    public String type;
}
