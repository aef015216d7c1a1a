/*
 * Persists small settings as strings through the shared CacheProvider, each addressed by a group
 * constant and a key. Setters turn numbers into strings with "" + value, and getters parse them
 * back, returning a default or null when nothing is stored, so any value written to these keys by
 * another path must stay numeric where a getter parses it.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.provider.CacheProvider;

public class CacheProcesser {
    /**
     * Log tag only.
     */
    private String tag = "CacheProcesser";

    public static final String CACHE_DEVICE = "device";

    public static final String CACHE_ACCOUNT = "account";

    public static final String CACHE_UPGRADE = "upgrade";

    public static final String CACHE_MAP = "map";

    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String CACHE_STORAGE = "storage";

    public static final String CACHE_WIFI = "wifi";

    public static final String CACHE_APP_VERSION = "appversion";

    private CacheProvider mCacheProvider;

    public CacheProcesser(Context mContext) {
        mCacheProvider = CacheProvider.getInstance(mContext);
    }

    public void setAppVersion(int version) {
        mCacheProvider.save(CACHE_APP_VERSION, "version", "" + version);
    }

    public int getAppVersion() {
        String version = mCacheProvider.get(CACHE_APP_VERSION, "version");
        // Returns -1 when nothing is stored; a non-numeric stored string throws
        // NumberFormatException.
        return version == null || "".equals(version) ? -1 : Integer.parseInt(version);
    }

    public void setSavedSSID(String ssid) {
        LogUtils.d(tag, "saving ssid-->" + ssid);
        mCacheProvider.save(CACHE_WIFI, "newssid", ssid);
    }

    public String getSavedSSID() {
        // Reads the value twice, once for the log and once to return.
        LogUtils.d(tag, "getSavedSSID-->" + mCacheProvider.get(CACHE_WIFI, "newssid"));
        return mCacheProvider.get(CACHE_WIFI, "newssid");
    }

    /**
     * 缓存用户名密码
     * 
     * @param username
     * @param password
     */
    public void setUserAccount(String username, String password) {
        LogUtils.d(tag, "setUserAccount-->" + username);
        // trim() runs on both arguments, so a null username throws before anything is saved, and a
        // null password throws after the username was already saved.
        mCacheProvider.save(CACHE_ACCOUNT, USERNAME, username.trim());
        mCacheProvider.save(CACHE_ACCOUNT, PASSWORD, password.trim());
        // The re-read only writes a log line; its Bundle is discarded.
        getUserAccount();
    }

    /**
     * 获取用户名和密码
     */
    public Bundle getUserAccount() {
        String username = mCacheProvider.get(CACHE_ACCOUNT, USERNAME);
        String password = mCacheProvider.get(CACHE_ACCOUNT, PASSWORD);
        LogUtils.d(tag, "getUserAccount-->" + username);
        Bundle account = new Bundle();
        account.putString(USERNAME, username);
        account.putString(PASSWORD, password);
        return account;
    }

    /**
     * 缓存设备版本号
     * 
     * @param versionCode
     * @param versionName
     */
    public void setDeviceVersion(String versionCode, String versionName) {
        // These key strings equal AJProcesser.VERSION_CODE and VERSION_NAME, so the Bundle from
        // getDeviceVersion can be read with either set of constants.
        mCacheProvider.save(CACHE_DEVICE, "versionCode", versionCode);
        mCacheProvider.save(CACHE_DEVICE, "versionName", versionName);
    }

    /**
     * 获取设备版本号
     */
    public Bundle getDeviceVersion() {
        String versionCode = mCacheProvider.get(CACHE_DEVICE, "versionCode");
        String versionName = mCacheProvider.get(CACHE_DEVICE, "versionName");
        LogUtils.d(tag, "getDeviceVersion-->" + versionCode + ";" + versionName);
        Bundle device = new Bundle();
        device.putString("versionCode", versionCode);
        device.putString("versionName", versionName);
        return device;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        // Same key name as the device version but a separate group, so the two values do not
        // overwrite each other.
        mCacheProvider.save(CACHE_UPGRADE, "versionName", upgradeVersion);
    }

    public String getUpgradeVersion() {
        return mCacheProvider.get(CACHE_UPGRADE, "versionName");
    }

    /**
     * 获取地图显示级别
     * 
     * @return
     */
    public int getMapLevel() {
        String level = mCacheProvider.get(CACHE_MAP, "level");
        // Defaults to level 4 when unset; the empty check comes first and also handles null.
        return "".equals(level) || level == null ? 4 : Integer.parseInt(level);
    }

    /**
     * 设置地图显示级别
     * 
     * @param level
     */
    public void setMapLevel(int level) {
        mCacheProvider.save(CACHE_MAP, "level", "" + level);
    }

    /**
     * 获取地图中心点
     * 
     * @return
     */
    public LatLng getMapCenter() {
        LatLng latLng = null;
        String latitude = mCacheProvider.get(CACHE_MAP, "latitude");
        String longtitude = mCacheProvider.get(CACHE_MAP, "longtitude");
        // Both strings must be present; the key is spelled longtitude in both getter and setter,
        // so the two must change together.
        if (!"".equals(latitude) && latitude != null && !"".equals(longtitude) && longtitude != null) {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longtitude);
            // A stored 0 in either coordinate counts as unset and yields null; for example (0.0,
            // 116.4) returns null.
            if (lat != 0 && lng != 0) {
                latLng = new LatLng(lat, lng);
            }
        }
        return latLng;
    }

    /**
     * 设置地图中心点
     * 
     * @param latitude
     * @param longtitude
     */
    public void setMapCenter(double latitude, double longtitude) {
        mCacheProvider.save(CACHE_MAP, "latitude", "" + latitude);
        mCacheProvider.save(CACHE_MAP, "longtitude", "" + longtitude);
    }

    /**
     * 设置当前storageId
     * 
     * @param storageId
     */
    public void setStorageId(int storageId) {
        // Saved from an int, but getStorageId hands back the raw string.
        mCacheProvider.save(CACHE_STORAGE, "storageId", "" + storageId);
    }

    /**
     * 获取当前storageId
     */
    public String getStorageId() {
        return mCacheProvider.get(CACHE_STORAGE, "storageId");
    }

}
