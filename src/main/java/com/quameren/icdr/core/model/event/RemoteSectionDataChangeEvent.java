/*
 * Binds SectionDataChangeEvent to TimeConditionWrapper tags and RemoteVPWrapper data, so each
 * remote change is tagged by its time condition.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TimeConditionWrapper;

public class RemoteSectionDataChangeEvent extends SectionDataChangeEvent<TimeConditionWrapper, RemoteVPWrapper> {


}
