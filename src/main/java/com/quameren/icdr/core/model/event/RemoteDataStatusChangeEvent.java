/*
 * Pairs a RemoteVPWrapper payload with a DownloadTimeVPStatus, so a receiver gets the remote item
 * and its download state and progress together.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.model.remote.DownloadTimeVPStatus;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;

public class RemoteDataStatusChangeEvent extends DataStatusChangeEvent<RemoteVPWrapper> {

    public RemoteVPWrapper data;

    public DownloadTimeVPStatus status;
}
