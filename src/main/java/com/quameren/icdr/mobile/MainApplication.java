/*
 * Starts app-wide services and exposes a static facade over UserInfoCache. onCreate stores the
 * singleton and calls init, which turns on EventBus subscriber-exception logging, registers this
 * object, installs the crash handler and initializes StorageCache and UserInfoCache. Each accessor
 * looks up UserInfoCache.getInstance on every call and delegates to it; it catches any exception,
 * logs it and returns a default instead. destroy releases both caches, unregisters from EventBus
 * and hands off to ExitAppUtils.
 */
package com.quameren.icdr.mobile;

import android.app.Application;
import android.os.Bundle;

import com.quameren.icdr.core.common.crash.CrashExceptionHandler;
import com.quameren.icdr.core.common.utils.ExitAppUtils;
import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.model.AppState;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.model.user.UserInfo;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class MainApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null if it is called earlier.
     */
    private static MainApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d("MainApplication", "onCreate");

        // Set before init so it is already in place for any sort during startup; the Java library
        // reads this property to choose its older merge sort over TimSort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Assigned before init so code reached from init can already use getInstance.
        instance = this;

        init();

    }

    public static MainApplication getInstance() {
        return instance;
    }

    public void init() {
        EventBus.getDefault().configureLogSubscriberExceptions(true);
        // EventBus 2 refuses to register an object that has no onEvent methods, and
        // onEvent(Object) below meets that need; because its parameter is Object, it receives
        // every posted event.
        EventBus.getDefault().register(this);
        CrashExceptionHandler.getInstance().setCustomCrashHanler(MainApplication.this
                .getApplicationContext());
        // The two caches are initialized in separate try blocks so a failure in StorageCache does
        // not skip UserInfoCache; failures are only printed, and if a later cache call throws, the
        // accessors catch it.
        try {
            StorageCache.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            UserInfoCache.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void setOldState(boolean wifiOpened,boolean wifiConnected,String ssid){
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setOldState(wifiOpened,wifiConnected, ssid);
        }catch (Exception e){
            LogUtils.exception(e);
        }

    }
    public void setOldDevice(String ssid){
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setOldDevice(ssid);
        }catch (Exception e){
            LogUtils.exception(e);
        }

    }
    /**
     * Returns false when the lookup or the call throws, so a failure reads the same as Wi-Fi not
     * connected.
     */
    public boolean isWifiConnected(){
        boolean flag = false;
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            flag = userInfoCache.isWifiConnected();
        }catch (Exception e){
            LogUtils.exception(e);
        }
        return flag;

    }
    public boolean isWifiOpened(){
        boolean flag = false;
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            flag = userInfoCache.isWifiOpened();
        }catch (Exception e){
            LogUtils.exception(e);
        }
        return flag;
    }
    /**
     * Falls back to an empty string on failure, as getOldDevice, getSavedSSID and
     * getUpgradeVersion also do.
     */
    public String getOldSsid(){
        String ssid = "";
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            ssid = userInfoCache.getOldSsid();
        }catch (Exception e){
            LogUtils.exception(e);
        }
        return ssid;
    }
    public String getOldDevice(){
        String ssid = "";
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            ssid = userInfoCache.getOldDevice();
        }catch (Exception e){
            LogUtils.exception(e);
        }
        return ssid;
    }
    public boolean getAppFirst(){
        boolean flag = false;
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            flag = userInfoCache.getAppFirst();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return flag;
    }
    /**
     * On failure this returns an empty Bundle rather than null, but a null from UserInfoCache
     * itself is passed through, so callers still need a null check.
     */
    public Bundle getUserAccount(){
        Bundle account = null;
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            account = userInfoCache.getUserAccount();
        } catch (Exception e) {
            account = new Bundle();
            LogUtils.exception(e);
        }
        return account;
    }

    public void setUserAccount(String userName,String passWord){
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setUserAccount(userName,passWord);
        }catch (Exception e){
            LogUtils.exception(e);
        }
    }

    public void setSavedSSID(String ssid){
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setSavedSSID(ssid);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    public String getSavedSSID(){
        String ssid = "";
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            ssid = userInfoCache.getSavedSSID();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return ssid;
    }

    public void setDeviceVersion(String versionCode,String versionName){
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setDeviceVersion(versionCode,versionName);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    /**
     * Starts from an empty Bundle, which is kept if the call throws; on success the cache's Bundle
     * replaces it.
     */
    public Bundle  getDeviceVersion(){
        Bundle deviceInfo = new Bundle();
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            deviceInfo = userInfoCache.getDeviceVersion();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return deviceInfo;
    }

    public void  setUpgradeVersion(String upgradeVersion){
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setUpgradeVersion(upgradeVersion);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }
    public String getUpgradeVersion(){
        String upgradeVersion = "";
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            upgradeVersion = userInfoCache.getUpgradeVersion();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return upgradeVersion;
    }

    public void setUserInfo(UserInfo userInfo){
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setUserInfo(userInfo);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }
    /**
     * Stored through UserInfoCache.setServer.
     */
    public void setServerVideo(Map<String,Mp4File> videos){
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setServer(videos);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    /**
     * Returns null on failure, as getServerVideos and getAppState also do, so callers must handle
     * null.
     */
    public UserInfo getUserInfo(){
        UserInfo userInfo = null;
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfo = userInfoCache.getUserInfo();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return userInfo;
    }
    public Map<String,Mp4File> getServerVideos(){
        Map<String,Mp4File> videos = null;
        try{
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            videos = userInfoCache.getServer();
        }catch (Exception e){
            LogUtils.exception(e);
        }
        return videos;
    }
    public void setAppState(AppState appState){
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            userInfoCache.setAppState(appState);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    public AppState getAppState(){
        AppState appState = null;
        try {
            UserInfoCache userInfoCache = UserInfoCache.getInstance();
            appState = userInfoCache.getAppState();
        } catch (Exception e) {
            LogUtils.exception(e);
        }
        return appState;
    }


    /**
     * Application Destroy
     */
    public void destroy() {
        // Any accessor called after the release still goes through its try/catch, so a failure
        // from the released cache is logged rather than thrown.
        UserInfoCache.release();
        StorageCache.release();
        EventBus.getDefault().unregister(this);
        ExitAppUtils.getInstance().exit();
    }

    /**
     * Empty catch-all handler whose presence lets register succeed; every event is delivered here
     * and dropped.
     */
    public void onEvent(Object allEvent) {

    }
}
