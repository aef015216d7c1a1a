/*
 * Bundles a VPFile with a long of sync options and an FTP flag, so it can pass between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor handle the fields
 * in the same order, and CREATOR routes unparcelling through that constructor. Equality and
 * hashing rest on vpFile alone.
 */
package com.quameren.icdr.core.model.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.quameren.icdr.core.dao.VPFile;

public class UploadWrapper implements Parcelable {

    public VPFile vpFile;

    public long syncOpts;

    public boolean uploadToFtp;

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order is vpFile, then syncOpts, then uploadToFtp as one byte; the Parcel constructor
     * must read in exactly this order or every later field shifts.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.vpFile, 0);
        dest.writeLong(this.syncOpts);
        dest.writeByte(uploadToFtp ? (byte) 1 : (byte) 0);
    }

    public UploadWrapper() {
    }

    /**
     * When the flag is read back, any nonzero byte counts as true.
     */
    private UploadWrapper(Parcel in) {
        this.vpFile = in.readParcelable(VPFile.class.getClassLoader());
        this.syncOpts = in.readLong();
        this.uploadToFtp = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UploadWrapper> CREATOR = new Parcelable.Creator<UploadWrapper>() {
        public UploadWrapper createFromParcel(Parcel source) {
            return new UploadWrapper(source);
        }

        public UploadWrapper[] newArray(int size) {
            return new UploadWrapper[size];
        }
    };

    @Override
    public String toString() {
        return "UploadWrapper{" +
            "vpFile=" + vpFile +
            ", syncOpts=" + syncOpts +
            ", uploadToFtp=" + uploadToFtp +
            '}';
    }

    /**
     * Two wrappers for the same VPFile are equal whatever their syncOpts or uploadToFtp, so a set
     * holds at most one per file; vpFile must be non-null on the instance being called.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o instanceof UploadWrapper && vpFile.equals(((UploadWrapper) o).vpFile);

    }

    @Override
    public int hashCode() {
        return vpFile.hashCode();
    }
}
