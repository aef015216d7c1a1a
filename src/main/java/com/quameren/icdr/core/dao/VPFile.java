package com.quameren.icdr.core.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * A local video or photo: a stored VPBean plus the id of the storage volume that holds its file
 * (not stored; -1 means unknown). Two VPFiles are equal when their beans (key included) and
 * storage ids are equal.
 */
public class VPFile implements Parcelable {

    private VPBean bean;

    private int storageId;

    public VPFile() {
        this(new VPBean(), -1);
    }

    public VPFile(VPBean bean, int storageId) {
        this.bean = bean;
        this.storageId = storageId;
    }

    public VPBean getBean() {
        return bean;
    }

    /**
     * Copies every field except the key, so the copy is stored as a new row.
     */
    public VPFile copy() {
        VPBean copy = new VPBean(null, bean.getFid(), bean.getFileType(), bean.getFileName(),
                bean.getFileSuffix(), bean.getWidth(), bean.getHeight(), bean.getLatitude(),
                bean.getLongitude(), bean.getSpeed(), bean.getAltitude(), bean.getDate(),
                bean.getFileSize(), bean.getEditTime());
        return new VPFile(copy, storageId);
    }

    public int getFid() {
        return bean.getFid();
    }

    public void setFid(int fid) {
        bean.setFid(fid);
    }

    public Integer getFileType() {
        return bean.getFileType();
    }

    public void setFileType(Integer fileType) {
        bean.setFileType(fileType);
    }

    public String getFileName() {
        return bean.getFileName();
    }

    public void setFileName(String fileName) {
        bean.setFileName(fileName);
    }

    public String getFileSuffix() {
        return bean.getFileSuffix();
    }

    public void setFileSuffix(String fileSuffix) {
        bean.setFileSuffix(fileSuffix);
    }

    public Integer getWidth() {
        return bean.getWidth();
    }

    public void setWidth(Integer width) {
        bean.setWidth(width);
    }

    public Integer getHeight() {
        return bean.getHeight();
    }

    public void setHeight(Integer height) {
        bean.setHeight(height);
    }

    public Double getLatitude() {
        return bean.getLatitude();
    }

    public void setLatitude(Double latitude) {
        bean.setLatitude(latitude);
    }

    public Double getLongitude() {
        return bean.getLongitude();
    }

    public void setLongitude(Double longitude) {
        bean.setLongitude(longitude);
    }

    public Double getSpeed() {
        return bean.getSpeed();
    }

    public void setSpeed(Double speed) {
        bean.setSpeed(speed);
    }

    public Double getAltitude() {
        return bean.getAltitude();
    }

    public void setAltitude(Double altitude) {
        bean.setAltitude(altitude);
    }

    public void setDate(String date) {
        bean.setDate(date);
    }

    public Long getFileSize() {
        return bean.getFileSize();
    }

    public void setFileSize(Long fileSize) {
        bean.setFileSize(fileSize);
    }

    public String getEditTime() {
        return bean.getEditTime();
    }

    public void setEditTime(String editTime) {
        bean.setEditTime(editTime);
    }

    public int getStorageId() {
        return storageId;
    }

    public void setStorageId(int storageId) {
        this.storageId = storageId;
    }

    /**
     * The file's name inside its storage folder: name + suffix, or name + "-" + editTime + suffix
     * for an edited clip or a screenshot, e.g. "20150102030405-1500.jpg".
     */
    public String getPath() {
        String editTime = getEditTime();
        return getFileName() + (editTime == null || "".equals(editTime) ? "" : "-" + editTime)
                + getFileSuffix();
    }

    /**
     * The name the recorder gave the file, e.g. "20150102030405.mp4"; edited copies share it.
     */
    public String getOrignalName() {
        return getFileName() + getFileSuffix();
    }

    /**
     * Unique per file, edited copies included: the file name, or name + "-" + editTime, as the
     * adapters' key comparators read it (e.g. "20150102030405-1500"). It starts with the file
     * name, so its first 8 characters are the day.
     */
    public String getTotalName() {
        String editTime = getEditTime();
        return getFileName() + (editTime == null || "".equals(editTime) ? "" : "-" + editTime);
    }

    /**
     * The day part (yyyyMMdd) of the file name, used as section key.
     */
    public String getTag() {
        return getFileName().substring(0, 8);
    }

    /**
     * True when latitude and longitude are both set and neither is 0.
     */
    public boolean LLtitudeAvailable() {
        Double latitude = getLatitude();
        Double longitude = getLongitude();
        return latitude != null && longitude != null && latitude != 0 && longitude != 0;
    }

    public LatLng getAMapGps() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof VPFile && storageId == ((VPFile) o).storageId
                && bean.equals(((VPFile) o).bean);
    }

    @Override
    public int hashCode() {
        return 31 * bean.hashCode() + storageId;
    }

    @Override
    public String toString() {
        return "VPFile{" +
                "bean=" + bean +
                ", storageId=" + storageId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: the bean's columns, then storageId.
     * writeValue keeps nulls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(bean.getId());
        dest.writeValue(bean.getFid());
        dest.writeValue(bean.getFileType());
        dest.writeValue(bean.getFileName());
        dest.writeValue(bean.getFileSuffix());
        dest.writeValue(bean.getWidth());
        dest.writeValue(bean.getHeight());
        dest.writeValue(bean.getLatitude());
        dest.writeValue(bean.getLongitude());
        dest.writeValue(bean.getSpeed());
        dest.writeValue(bean.getAltitude());
        dest.writeValue(bean.getDate());
        dest.writeValue(bean.getFileSize());
        dest.writeValue(bean.getEditTime());
        dest.writeInt(storageId);
    }

    private VPFile(Parcel in) {
        bean = new VPBean((Long) in.readValue(null), (Integer) in.readValue(null),
                (Integer) in.readValue(null), (String) in.readValue(null),
                (String) in.readValue(null), (Integer) in.readValue(null),
                (Integer) in.readValue(null), (Double) in.readValue(null),
                (Double) in.readValue(null), (Double) in.readValue(null),
                (Double) in.readValue(null), (String) in.readValue(null),
                (Long) in.readValue(null), (String) in.readValue(null));
        storageId = in.readInt();
    }

    public static final Parcelable.Creator<VPFile> CREATOR = new Parcelable.Creator<VPFile>() {
        public VPFile createFromParcel(Parcel source) {
            return new VPFile(source);
        }

        public VPFile[] newArray(int size) {
            return new VPFile[size];
        }
    };
}
