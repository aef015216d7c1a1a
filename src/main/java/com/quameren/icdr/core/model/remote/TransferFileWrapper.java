/*
 * Parcelable and Serializable mirror of TransferFile, field for field, so a remote file's details
 * can pass between Android components. The TransferFile constructor and getTransferFile copy all
 * twelve fields in each direction. writeToParcel and the Parcel constructor walk the fields in the
 * same order. Identity rests on fileName and fileSuffix only.
 */
package com.quameren.icdr.core.model.remote;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 远程传输对象
 */
@SuppressWarnings("unused") public class TransferFileWrapper implements Parcelable,Serializable {
    /**
     * fid defaults to -1 and the strings default to empty, so a fresh instance has no null string
     * fields until a source supplies one.
     */
    public int fid = -1;
    public int fileType = 0;
    public String fileName = "";
    public String fileSuffix = "";
    public int width = 0;
    public int height = 0;
    public double latitude = 0;
    public double longitude = 0;// 经度
    public double speed = 0;// 速度
    public double altitude = 0;// 海拔
    public String date = "";
    public long fileSize = 0;


    /**
     * Reads in exactly the order writeToParcel writes; adding a field to one method but not the
     * other shifts every later value.
     */
    private TransferFileWrapper(Parcel in) {
        this.fid = in.readInt();
        this.fileType = in.readInt();
        this.fileName = in.readString();
        this.fileSuffix = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.speed = in.readDouble();
        this.altitude = in.readDouble();
        this.date = in.readString();
        this.fileSize = in.readLong();
    }

    /**
     * 从TransferFile实例化
     */
    public TransferFileWrapper(TransferFile transferFile) {
        super();
        this.fid = transferFile.fid;
        this.fileType = transferFile.fileType;
        this.fileName = transferFile.fileName;
        this.fileSuffix = transferFile.fileSuffix;
        this.width = transferFile.width;
        this.height = transferFile.height;
        this.latitude = transferFile.latitude;
        this.longitude = transferFile.longitude;
        this.speed = transferFile.speed;
        this.altitude = transferFile.altitude;
        this.date = transferFile.date;
        this.fileSize = transferFile.fileSize;
    }

    /**
     * Puts a slash before the name and suffix, so "100" and ".x" yield "/100.x".
     */
    public String getRelativePath() {
        return "/" + fileName + fileSuffix;
    }

    /**
     * Builds a new TransferFile on each call, and because the fields are primitives or Strings,
     * changing the result leaves this wrapper unchanged.
     */
    public TransferFile getTransferFile() {
        TransferFile transferFile = new TransferFile();
        transferFile.fid = this.fid;
        transferFile.fileType = this.fileType;
        transferFile.fileName = this.fileName;
        transferFile.fileSuffix = this.fileSuffix;
        transferFile.width = this.width;
        transferFile.height = this.height;
        transferFile.latitude = this.latitude;
        transferFile.longitude = this.longitude;
        transferFile.speed = this.speed;
        transferFile.altitude = this.altitude;
        transferFile.date = this.date;
        transferFile.fileSize = this.fileSize;
        return transferFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeInt(this.fileType);
        dest.writeString(this.fileName);
        dest.writeString(this.fileSuffix);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.altitude);
        dest.writeString(this.date);
        dest.writeLong(this.fileSize);
    }

    public static final Parcelable.Creator<TransferFileWrapper> CREATOR = new Parcelable.Creator<TransferFileWrapper>() {
        @Override
        public TransferFileWrapper createFromParcel(Parcel source) {
            return new TransferFileWrapper(source);
        }

        @Override
        public TransferFileWrapper[] newArray(int size) {
            return new TransferFileWrapper[size];
        }
    };

    /**
     * Two files match when both name and suffix match, whatever their fid, size or location;
     * because this uses instanceof, a subclass instance can compare equal as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof TransferFileWrapper))
            return false;

        TransferFileWrapper that = (TransferFileWrapper) o;

        if (!fileName.equals(that.fileName))
            return false;
        return fileSuffix.equals(that.fileSuffix);

    }

    /**
     * The result is 31 times fileName's hash plus fileSuffix's hash; it reads the same two fields
     * as equals, so equal wrappers always hash alike.
     */
    @Override
    public int hashCode() {
        int result = fileName.hashCode();
        result = 31 * result + fileSuffix.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TransferFileWrapper{" +
            ", fileName='" + fileName + '\'' +
            ", fileSuffix='" + fileSuffix + '\'' +
            '}';
    }
}
