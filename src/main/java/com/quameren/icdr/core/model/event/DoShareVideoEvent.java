/*
 * Carries a VPFile and a type string for a video share action.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class DoShareVideoEvent {

    public VPFile vpWrapper;

    public String type;
}
