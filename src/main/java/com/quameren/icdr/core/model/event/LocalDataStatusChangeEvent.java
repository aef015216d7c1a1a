/*
 * Pairs a VPFile payload with its UploadTimeVPStatus, so a receiver gets one local item's upload
 * state and progress together.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.local.UploadTimeVPStatus;

public class LocalDataStatusChangeEvent extends DataStatusChangeEvent<VPFile> {

    public VPFile data;

    public UploadTimeVPStatus status;
}
