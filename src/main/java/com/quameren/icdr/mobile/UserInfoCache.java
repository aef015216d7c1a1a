/*
 * Holds process-wide session state for the app: the logged-in UserInfo, a map of Mp4File entries,
 * the AppState and the Wi-Fi state recorded at an earlier point, all kept only in memory.
 * Persisted settings (account, saved SSID, device and upgrade versions, app version) are passed
 * straight through to CacheProcesser. init must run before getInstance, which throws otherwise.
 * release empties the in-memory state and drops the singleton, so init can run again.
 */
package com.quameren.icdr.mobile;

import android.content.Context;
import android.os.Bundle;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.SystemUtils;
import com.quameren.icdr.core.model.AppState;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.model.user.UserInfo;
import com.quameren.icdr.core.processor.CacheProcesser;

import java.util.Map;

public class UserInfoCache {
	private static UserInfoCache userInfoCache;	
	/**
	 * Map of Mp4File by string key, supplied by callers; release clears it in place.
	 */
	private Map<String, Mp4File> server;
	private UserInfo userInfo;
	private AppState appState;
	/**
	 * These three fields are written only by setOldState and read back from memory; they are not
	 * persisted.
	 */
	private boolean isWifiConnected = false;
	private boolean wifiOpened = false;
	private String oldSsid = "";
	private CacheProcesser cacheProcesser;
	
	private UserInfoCache(Context context) {
		cacheProcesser = new CacheProcesser(context);
	}	
	
	/***************************************************************************
	 ******************************common method********************************
	 **************************************************************************/
	static void init(Context context) throws Exception {
		if (userInfoCache != null) {
			throw new Exception("UserInfoCache is already inited");
		}
		userInfoCache = new UserInfoCache(context);
	}

	static void release() {		
		if (userInfoCache != null) {
			userInfoCache.releaseAll();
		}		
	}

	/**
	 * Unlike StorageCache, nothing is created here: init must have run first, otherwise this
	 * throws.
	 */
	static synchronized UserInfoCache getInstance() throws Exception {
		if (userInfoCache == null) {
			throw new Exception("UserInfoCache is not inited");
		}
		return userInfoCache;
	}

	/***************************************************************************
	 * ******************************single method********************************
	 **************************************************************************/
	void setOldState(boolean wifiOpened,boolean isWifiConnected,String oldSsid){
		LogUtils.d("setOldState-->start");
		this.wifiOpened = wifiOpened;
		LogUtils.d("wifiOpened-->" + wifiOpened);
		this.isWifiConnected = isWifiConnected;
		LogUtils.d("isWifiConnected-->" + isWifiConnected);
		this.oldSsid = oldSsid;
		LogUtils.d("oldSsid-->" + oldSsid);
		LogUtils.d("setOldState-->start");
	}

	/***************************************************************************
	 ******************************mutually  method*****************************
	 **************************************************************************/
	
	void setOldDevice(String savedSSID) {
		LogUtils.d("OldDevice-->" + savedSSID);
		cacheProcesser.setSavedSSID(savedSSID);
	}

	boolean isWifiConnected() {
		LogUtils.d("getOldState-->isWifiConnected" + isWifiConnected);
		return isWifiConnected;
	}
	
	boolean isWifiOpened() {
		LogUtils.d("getOldState-->wifiOpened" + wifiOpened);
		return wifiOpened;
	}
	
	String getOldSsid() {
		LogUtils.d("getOldState-->oldSsid" + oldSsid);
		return oldSsid;
	}
	
	String getOldDevice() {
		return cacheProcesser.getSavedSSID();
	}
	
	/**
	 * Stores the installed version code before returning, so only the first call after a change
	 * returns true; with 3 stored and 4 installed it returns true, and the next call compares 4
	 * with 4 and returns false.
	 */
	boolean getAppFirst(){
		int curVersion = SystemUtils.getVersionCode(MainApplication.getInstance());
		int oldVersion = cacheProcesser.getAppVersion();
		cacheProcesser.setAppVersion(curVersion);
		return oldVersion != curVersion;
	}

	Bundle getUserAccount() {
		return cacheProcesser.getUserAccount();
	}

	void setUserAccount(String username, String password) {
		cacheProcesser.setUserAccount(username, password);
	}
	
	void setSavedSSID(String ssid) {
		cacheProcesser.setSavedSSID(ssid);
	}

	String getSavedSSID() {
		return cacheProcesser.getSavedSSID();
	}

	void setDeviceVersion(String deviceVersionCode, String deviceVersionName) {
		cacheProcesser.setDeviceVersion(deviceVersionCode, deviceVersionName);
	}

	Bundle getDeviceVersion() {
		return cacheProcesser.getDeviceVersion();
	}

	void setUpgradeVersion(String upgradeVersion) {
		cacheProcesser.setUpgradeVersion(upgradeVersion);
	}

	String getUpgradeVersion() {
		return cacheProcesser.getUpgradeVersion();
	}

	/***************************************************************************
	 * *******************************common method********************************
	 **************************************************************************/
	UserInfo getUserInfo() {
		return userInfo;
	}

	void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	Map<String, Mp4File> getServer() {
		return server;
	}

	void setServer(Map<String, Mp4File> server) {
		this.server = server;
	}
	void setAppState(AppState appState){
		this.appState=appState;
	}
	AppState getAppState(){
		return appState;
	}
	/**
	 * Clears the map in place, so a map obtained earlier from getServer is emptied too. It also
	 * nulls the static reference, so getInstance throws until init runs again.
	 */
	private void releaseAll() {
		if (server != null) {
			server.clear();
		}
		server = null;
		userInfo = null;
		cacheProcesser=null;
		userInfoCache = null;
	}
}
