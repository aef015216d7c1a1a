/*
 * Parcelable record of an MP4 file name and a long content type, so it can be passed in an Intent
 * or Bundle. writeToParcel writes the name and then the long, and the private Parcel constructor
 * that CREATOR calls reads them back in the same order. Changing either order alone would mix up
 * the fields. Equality and hashing use only the file name.
 */
package com.quameren.icdr.core.model.user;

import android.os.Parcel;
import android.os.Parcelable;

public class Mp4File implements Parcelable {

    private String mp4FileName;

    private long contentType;

    public Mp4File(String mp4FileName, long contentType) {
        this.mp4FileName = mp4FileName;
        this.contentType = contentType;
    }

    public String getMp4FileName() {
        return mp4FileName;
    }

    public void setMp4FileName(String mp4FileName) {
        this.mp4FileName = mp4FileName;
    }

    public long getContentType() {
        return contentType;
    }

    public void setContentType(long contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "Mp4File{" +
                "mp4FileName='" + mp4FileName + '\'' +
                ", contentType=" + contentType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in step with the reads in Mp4File(Parcel): first the string, then the long.
        parcel.writeString(mp4FileName);
        parcel.writeLong(contentType);
    }

    public static final Creator<Mp4File> CREATOR = new Creator<Mp4File>() {
        @Override
        public Mp4File createFromParcel(Parcel source) {
            return new Mp4File(source);
        }

        @Override
        public Mp4File[] newArray(int size) {
            return new Mp4File[size];
        }
    };

    private Mp4File(Parcel source){
        this.mp4FileName = source.readString();
        this.contentType = source.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // instanceof also accepts subclasses, and it rejects null, so the explicit null test adds
        // nothing.
        if(o == null || !(o instanceof Mp4File)) return false;
        Mp4File f = (Mp4File)o;
        // contentType is ignored, so two files with the same name but different types are equal.
        // mp4FileName must be non-null here and in hashCode, because both call methods on it.
        return mp4FileName.equals(f.mp4FileName);
    }

    @Override
    public int hashCode() {
        return mp4FileName.hashCode();
    }
}
