/*
 * Holds the protocol and login service identifiers and builds every HTTP endpoint URL once, when
 * the class loads. Account and file endpoints use the app server, and the version check and
 * download use the upgrade server. Each host comes from a system property or, failing that, from
 * the ENVIRONMENT constant that MainAppConstant.SERVER_ENVIRONMENT selects.
 */
package com.quameren.icdr.core.protocol;

import com.quameren.icdr.mobile.MainAppConstant;

public class UrlConstants {

    public static final String PROTOCOL_VERSION = "1";
    public static final String SERVICE_ID_LOGIN = "1";
    /**
     * Pairs each deployment's app-server address with its upgrade-server address; both fields are
     * read directly, so a new environment needs both values.
     */
    public static enum ENVIRONMENT {

        RELEASE("203.0.113.10", "upgrade.example"),
        VERIFY("verify.example", "upgrade.example"),
        TEST("203.0.113.20", "10.23.3.31"),
        DEVELOP("10.23.6.12:81", "10.23.3.31");
        String SERVER_ADDRESS;
        String UPGRADE_ADDRESS;

        ENVIRONMENT(String serverAddress, String upgradeAddress) {
            SERVER_ADDRESS = serverAddress;
            UPGRADE_ADDRESS = upgradeAddress;
        }

    }


    static final String DOMAIN_RELEASE = "203.0.113.10";
    static final String DOMAIN_UPGRADE_RELEASE = "upgrade.example";

    static final String DOMAIN_VERIFY = "verify.example";

    static final String DOMAIN_TEST = "203.0.113.20";
    static final String DOMAIN_UPGRADE_TEST = "10.23.3.31";

    static final String DOMAIN_DEVELOP = "10.23.6.12:81";

    /**
     * The system properties icdr.app.server and icdr.upgrade.server (host or host:port) point the
     * app at other servers; without them SERVER_ENVIRONMENT's addresses are used. Read once, when
     * this class is first used.
     */
    public static final String URL_APP_SERVER = "http://"
            + System.getProperty("icdr.app.server", MainAppConstant.SERVER_ENVIRONMENT.SERVER_ADDRESS);
    /**
     * Uses the same lookup as URL_APP_SERVER but for the upgrade host, so the version endpoints
     * can point at a different server than the account and file endpoints.
     */
    public static final String URL_UPGRADE_SERVER = "http://"
            + System.getProperty("icdr.upgrade.server", MainAppConstant.SERVER_ENVIRONMENT.UPGRADE_ADDRESS);

    public static final String TEST_URL = "http://restapi.amap.com/gss/simple";
    /**
     * These URLs are not compile-time constants, so they are built in declaration order; moving
     * one above URL_APP_SERVER would concatenate a null and give a path starting with "null".
     */
    public static final String URL_LOGIN = URL_APP_SERVER
            + "/drvrec-uc-ws/ws/0.1/user/login";
    public static final String URL_LOGOUT = URL_APP_SERVER
            + "/drvrec-uc-ws/ws/0.1/user/logout";
    public static final String URL_REGISTER_FOR_CODE = URL_APP_SERVER
            + "/drvrec-uc-ws/ws/0.1/user/registerForCode";
    public static final String URL_REGISTER = URL_APP_SERVER
            + "/drvrec-uc-ws/ws/0.1/user/register";
    public static final String URL_RESET_FOR_CODE = URL_APP_SERVER
            + "/drvrec-uc-ws/ws/0.1/user/resetForCode";
    public static final String URL_RESET = URL_APP_SERVER
            + "/drvrec-uc-ws/ws/0.1/user/reset";

    // 上传录像
    public static final String URL_UPLOAD_VIDEO = URL_APP_SERVER
            + "/drvrec-ws/ws/0.1/file/mp4FileInfo";

    // 查询视频
    public static final String URL_QUERY_VIDEO = URL_APP_SERVER
            + "/drvrec-ws/ws/0.1/file/checkMp4Exist";

    // 意见反馈
    public static final String URL_FEEDBACK = URL_APP_SERVER
            + "/drvrec-ws/ws/0.1/opinion/opinionInfo";
    // 更新相关
    public static final String URL_CHECK_NEW_VERSION = URL_UPGRADE_SERVER
            + "/vmc/ws/0.1/apk/check-new";
    /**
     * Shares the upgrade host with the check URL and differs from it only in the last path
     * segment.
     */
    public static final String URL_DOWNLOAD_NEW_VERSION = URL_UPGRADE_SERVER
            + "/vmc/ws/0.1/apk/download-if-new";

}
