/*
 * Binds SectionDataChangeEvent to String tags and VPFile data, and adds no members of its own.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;

public class LocalSectionDataChangeEvent extends SectionDataChangeEvent<String, VPFile> {


}
