/*
 * Wraps a remote file's TransferFileWrapper together with its TimeConditionWrapper tag, and can
 * travel as a Parcelable or be written as Serializable. compareTo sorts by the numeric value of
 * the file name, highest first. Equality and hashing defer to transferFile alone and ignore tag.
 */
package com.quameren.icdr.core.model.remote;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 远程视频包装类
 */
@SuppressWarnings({ "unchecked", "InfiniteLoopStatement" }) public class RemoteVPWrapper implements Comparable, Parcelable,Serializable {

    public TransferFileWrapper transferFile;

    public TimeConditionWrapper tag;

    @Override
    public int compareTo(Object another) {
        if (this == another) {
            return 0;
        }
        if (another != null && another instanceof RemoteVPWrapper) {

            RemoteVPWrapper videoInfo = (RemoteVPWrapper) another;

            long name = Long.parseLong(transferFile.fileName), other = Long.parseLong(videoInfo.transferFile.fileName);
            return name > other ? -1 : name < other ? 1 : 0;
        }
        return -1;
    }

    @Override public int describeContents() {
        return 0;
    }

    // tag is written after transferFile, and the Parcel constructor reads the two back in this
    // same order.
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.transferFile, 0);
        dest.writeParcelable(this.tag, 0);
    }

    public RemoteVPWrapper() {
    }

    private RemoteVPWrapper(Parcel in) {
        this.transferFile = in.readParcelable(TransferFile.class.getClassLoader());
        this.tag = in.readParcelable(TimeCondition.class.getClassLoader());
    }

    public static final Parcelable.Creator<RemoteVPWrapper> CREATOR = new Parcelable.Creator<RemoteVPWrapper>() {
        public RemoteVPWrapper createFromParcel(Parcel source) {
            return new RemoteVPWrapper(source);
        }

        public RemoteVPWrapper[] newArray(int size) {
            return new RemoteVPWrapper[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o instanceof RemoteVPWrapper && transferFile.equals(((RemoteVPWrapper) o).transferFile);

    }

    @Override
    public int hashCode() {
        return transferFile.hashCode();
    }

    @Override
    public String toString() {
        return "RemoteVPWrapper{" + "\n" + "transferFile=" + transferFile + "\n}";
    }



}
