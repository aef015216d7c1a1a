package com.quameren.icdr.core.model.user;

/**
 * Upgrade-check answer: whether a newer apk of the named package exists, and its version.
 */
public class ApkInfo {

    private boolean found_newer;

    private String latest_version;

    private String name;

    @Override
    public String toString() {
        return "ApkInfo{" +
                "found_newer=" + found_newer +
                ", latest_version='" + latest_version + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
