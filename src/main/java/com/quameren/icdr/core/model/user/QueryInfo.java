/*
 * Carries a mobile string and a list of MP4 file names. The list is kept by reference, not copied,
 * so later changes the caller makes to it show through getMp4FileNames. toString prints both
 * fields.
 */
package com.quameren.icdr.core.model.user;

import java.util.List;

public class QueryInfo {

    private String mobile;

    private List<String> mp4FileNames;

    public QueryInfo(String mobile, List<String> mp4FileNames) {
        this.mobile = mobile;
        this.mp4FileNames = mp4FileNames;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<String> getMp4FileNames() {
        return mp4FileNames;
    }

    public void setMp4FileNames(List<String> mp4FileNames) {
        this.mp4FileNames = mp4FileNames;
    }

    @Override
    public String toString() {
        return "QueryInfo{" +
                "mobile='" + mobile + '\'' +
                ", mp4FileNames=" + mp4FileNames +
                '}';
    }
}
