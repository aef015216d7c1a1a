/*
 * Holds app-wide constants read statically: network timeouts, HTTP status codes, string keys, a
 * Wi-Fi name pattern, storage paths, share targets and a share size limit. The storage paths read
 * the external storage directory when the class loads, so they stay fixed for the process.
 */
package com.quameren.icdr.mobile;

import android.os.Environment;

import com.quameren.icdr.core.protocol.UrlConstants;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MainAppConstant {
    public static final int HttpConnectTimeOut = 10;
    public static final boolean DEBUG = false;
    public static final boolean INFO = false;

    public static final UrlConstants.ENVIRONMENT SERVER_ENVIRONMENT = UrlConstants.ENVIRONMENT.RELEASE;

    /**
     * These counts are in seconds, the unit given by TIME_UNIT.
     */
    public static final int defaultTimeoutSecond = 10;
    public static final int dataTimeoutSecond = 10;
    public static final int connectTimeoutSecond = 10;

    public static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    public static final int HttpStatus_ServerError = 500;
    public static final int HttpStatus_ErrorParams = 400;

    public static final String TAG = "tag";
    public static final String INIT = "init";
    public static final String WAIT = "wait";
    public static final String INVERSE = "Inverse";

    public static final String VP_FILE = "VPFile";
    public static final String VP_FILES = "VPFiles";

    /**
     * Regex: any number of double quotes, a fixed prefix, word characters, then any number of
     * quotes, so a Wi-Fi name matches whether or not Android has wrapped it in quotes.
     */
    public static final String wifiReg = "\"*carsmart-\\w*\"*";

    public static final String POSITION = "position";
    public static final String DATAS = "datas";


    public static final int QUERY_COUNT = 2;

    public static final int PROTECT_COUNTER_LIMIT = 3;

    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"ICDR"+File.separator;

    public static final String BASE_UPGRADE_PATH = BASE_PATH + "upgrade" + File.separator;

    public static final String BASE_DOWNLOAD_PATH = BASE_PATH + "download" + File.separator;

    public static final String SHARE_TYPE_QQ = "qq";

    public static final String SHARE_TYPE_WEIXIN = "weixin";

    public static final String SHARE_TYPE_PENGYOUQUAN = "weixinpengyouquan";

    public static final String SHARE_TYPE_SINA = "sina";

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes, computed in int and widened to long.
     */
    public static final long WEIXIN_SHARE_LIMIT = 20 * 1024 * 1024;
}
