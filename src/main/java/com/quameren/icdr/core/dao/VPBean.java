/*
 * Holds one table row as fourteen boxed fields, so any column may be null. values() lists them in
 * constructor order and feeds equals, hashCode and toString alike.
 */
package com.quameren.icdr.core.dao;

import java.util.Arrays;

/**
 * Entity mapped to table VPBEAN: one row per local video or photo. File types: 1 normal video,
 * 2 protected video, 3 photo. Two beans are equal when every column, the key included, is equal.
 */
public class VPBean {

    /**
     * Primary key. VPFile.copy sets it to null so that the copy is stored as a new row.
     */
    private Long id;
    private Integer fid;
    private Integer fileType;
    private String fileName;
    private String fileSuffix;
    private Integer width;
    private Integer height;
    private Double latitude;
    private Double longitude;
    private Double speed;
    private Double altitude;
    private String date;
    private Long fileSize;
    /**
     * Null or empty for an unedited file; VPFile.getPath and getTotalName then add no "-" part to
     * the name.
     */
    private String editTime;

    public VPBean() {
    }

    /**
     * The arguments follow the order of values(). VPFile's Parcel constructor and copy pass them
     * in this same order, so reordering them here means changing both callers.
     */
    public VPBean(Long id, Integer fid, Integer fileType, String fileName, String fileSuffix,
                  Integer width, Integer height, Double latitude, Double longitude, Double speed,
                  Double altitude, String date, Long fileSize, String editTime) {
        this.id = id;
        this.fid = fid;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileSuffix = fileSuffix;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.altitude = altitude;
        this.date = date;
        this.fileSize = fileSize;
        this.editTime = editTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getFid() {
        return fid;
    }

    public void setFid(Integer fid) {
        this.fid = fid;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    /**
     * One array in field order, shared by equals, hashCode and toString, so all three always read
     * the same columns.
     */
    private Object[] values() {
        return new Object[]{id, fid, fileType, fileName, fileSuffix, width, height, latitude,
                longitude, speed, altitude, date, fileSize, editTime};
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element with equals, so two nulls match. Because id is
        // included, a bean made by VPFile.copy (id null) is not equal to its stored original,
        // which has an id such as 5.
        return this == o || o instanceof VPBean && Arrays.equals(values(), ((VPBean) o).values());
    }

    @Override
    public int hashCode() {
        // Matches equals because both read the same array. The hash changes whenever a setter
        // changes a column, so a bean must not be changed while it sits in a hash-based set or
        // map.
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        // Prints the columns in field order and shows null ones as "null", e.g. VPBean[null, 3, 3,
        // ...] for a fresh copy.
        return "VPBean" + Arrays.toString(values());
    }
}
