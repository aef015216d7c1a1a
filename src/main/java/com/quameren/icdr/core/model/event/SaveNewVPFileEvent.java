/*
 * Pairs a RemoteVPWrapper with a storage id, and both are fixed when the event is constructed.
 */
package com.quameren.icdr.core.model.event;

import com.quameren.icdr.core.model.remote.RemoteVPWrapper;

public class SaveNewVPFileEvent {

    public int storageId;
    public RemoteVPWrapper vpWrapper;

    /**
     * Takes the wrapper first and the storage id second, and stores both unchanged.
     */
    public SaveNewVPFileEvent(RemoteVPWrapper vpWrapper, int storageId) {
        this.vpWrapper = vpWrapper;
        this.storageId = storageId;
    }
}
