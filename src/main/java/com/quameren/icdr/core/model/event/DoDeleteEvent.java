/*
 * Carries the single VPFile that a delete action applies to.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class DoDeleteEvent {
    public VPFile vpWrapper;
}
