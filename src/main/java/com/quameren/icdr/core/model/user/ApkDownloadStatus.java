/*
 * Five outcome values for an APK download, including the delete and create failures.
 */
package com.quameren.icdr.core.model.user;

public enum ApkDownloadStatus {
    OLD_DELETE_FAILED,
    NEW_CREATE_FAILED,
    APK_NOT_FOUND,
    APK_DOWNLOAD_SUCCEED,
    APK_DOWNLOAD_FAILED

}
