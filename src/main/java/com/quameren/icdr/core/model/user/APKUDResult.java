/*
 * Public-field holder pairing an APK name and version with an ApkDownloadStatus, a response
 * string, an int result and an ApkInfo. toString prints all six fields.
 */
package com.quameren.icdr.core.model.user;

public class APKUDResult {
    public String name;
    public String version;
    public ApkDownloadStatus downloadStatus;
    public String response;
    public int result;
    public ApkInfo apkInfo;

    @Override
    public String toString() {
        return "APKUDResult{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", response='" + response + '\'' +
                ", result=" + result +
                ", apkInfo=" + apkInfo +
                '}';
    }
}
