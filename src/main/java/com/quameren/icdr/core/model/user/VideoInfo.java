/*
 * Carries one upload record, fixed by the constructor and exposed by no getters; toString prints
 * every field.
 */
package com.quameren.icdr.core.model.user;

/**
 * Upload-record request body: one uploaded video, its size, frame size and position, the owner's
 * mobile number and the content type flags.
 */
public class VideoInfo {

    private String mp4FileName;

    /**
     * Size as a long, so files past 2^31 bytes fit.
     */
    private long mp4FileSize;

    private String fileSuffix;

    private long width;

    private long height;

    /**
     * Primitive double, so unlike VPBean's nullable Double, an unknown position must still be
     * passed as a number.
     */
    private double latitude;

    private double longitude;

    private double speed;

    private double altitude;

    private String mobile;

    private long contentType;

    /**
     * Parameters follow field order. Width and height share a type, as do the four doubles, so a
     * swapped pair still compiles and is stored swapped.
     */
    public VideoInfo(String mp4FileName, long mp4FileSize, String fileSuffix, long width, long height,
                     double latitude, double longitude, double speed, double altitude, String mobile,
                     long contentType) {
        this.mp4FileName = mp4FileName;
        this.mp4FileSize = mp4FileSize;
        this.fileSuffix = fileSuffix;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.altitude = altitude;
        this.mobile = mobile;
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "mp4FileName='" + mp4FileName + '\'' +
                ", mp4FileSize=" + mp4FileSize +
                ", fileSuffix='" + fileSuffix + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", speed=" + speed +
                ", altitude=" + altitude +
                ", mobile='" + mobile + '\'' +
                ", contentType=" + contentType +
                '}';
    }
}
