/*
 * Tells apart two kinds of APK, one for mobile and one for device.
 */
package com.quameren.icdr.core.model.user;

public enum ApkType {
    APK_TYPE_MOBILE,
    APK_TYPE_DEVICE

}
