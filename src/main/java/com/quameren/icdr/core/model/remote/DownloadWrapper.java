/*
 * Bundles a RemoteVPWrapper with a storage id, an ip and a port. Equality and hashing use only
 * remoteVPWrapper, so the same remote file queued with a different address or storage counts as a
 * duplicate.
 */
package com.quameren.icdr.core.model.remote;

public class DownloadWrapper {

    public RemoteVPWrapper remoteVPWrapper;

    public int storageId;

    public String ip;

    public int port;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because this compares getClass rather than using instanceof, a subclass instance never
        // equals a plain DownloadWrapper.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DownloadWrapper that = (DownloadWrapper) o;

        return remoteVPWrapper.equals(that.remoteVPWrapper);

    }

    @Override
    public int hashCode() {
        return remoteVPWrapper.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadWrapper{" +
            "remoteVPWrapper=" + remoteVPWrapper +
            ", ip='" + ip + '\'' +
            ", port=" + port +
            '}';
    }
}
