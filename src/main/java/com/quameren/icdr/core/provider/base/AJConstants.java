/*
 * Plain constant holders: one notify action string and three int file-type codes; the gallery
 * adapter compares a file's type with PHOTO to decide whether to hide the cover.
 */
package com.quameren.icdr.core.provider.base;

public class AJConstants {
    /**
     * 服务通知(消息通知)
     */
    public static class ServiceNotify{
        /**
         * ICDR上否保护存在需要保护的视频
         */
        public static final String ACIONT_HAS_PROTECT = "action_has_protect";
    }

    /**
     * 文件类型
     */
    public static class FileType{
        /**
         * 普通视频
         */
        public static final int VIDEO_NORMAL = 1;
        /**
         * 保护视频
         */
        public static final int VIDEO_PROTECT = 2;
        /**
         * 照片
         */
        public static final int PHOTO = 3;
    }
}
