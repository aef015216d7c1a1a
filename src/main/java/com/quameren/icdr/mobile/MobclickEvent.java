/*
 * Event name constants kept as plain strings, so every place that logs an event uses the same
 * spelling.
 */
package com.quameren.icdr.mobile;

public class MobclickEvent {
    /**
     * Values are lowercase with underscores and are all distinct, so each constant names a
     * separate event.
     */
    public static final String APP_START = "app_start";

    public static final String DEVICE_STORAGE_DOWNLOAD = "device_storage_download";
    public static final String DOWNLOADED_POSITION = "downloaded_position";
    //完成本地文件截屏
    public static final String DOWNLOADED_CAPTURE_SCREENSHOT = "downloaded_capture_screenshot";
    //完成本地文件编辑
    public static final String DOWNLOADED_EDIT_VIDEO = "downloaded_edit_video";
    //分享文件到微信
    public static final String DOWNLOADED_SHARE_WEIXIN = "downloaded_share_weixin";
    //分享文件到朋友圈
    public static final String DOWNLOADED_SHARE_PENGYOUQUAN = "downloaded_share_pengyouquan";
    //分享文件到QQ
    public static final String DOWNLOADED_SHARE_QQ = "downloaded_share_qq";
    //分享文件到新浪微博
    public static final String DOWNLOADED_SHARE_SINA = "downloaded_share_sina";



}
