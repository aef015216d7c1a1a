/*
 * Switches the phone's Wi-Fi onto a device's access point and later puts the user's earlier Wi-Fi
 * state back. Public requests queue command codes through the base class's execute. doBackground
 * does the blocking WifiProvider work, which includes sleeps of up to three seconds, and
 * doForeground passes result codes or a Bundle to the registered WifiCallback. resumeOldNet and
 * onDestroy restore whatever saveOldState last stored in MainApplication. Separately, a broadcast
 * receiver tracks the connected SSID in currentSsid and reports device connects and disconnects,
 * and device networks are told apart from ordinary ones by one SSID regular expression.
 */
package com.quameren.icdr.core.processor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.mobile.MainApplication;

import java.util.List;
import java.util.regex.Pattern;

public class WifiProcesser extends AbsHandlerProcessor {
	/**
	 * Command codes are offsets from CMD_BASE, giving 102 to 105; doBackground and doForeground
	 * both switch on them.
	 */
	private static final int CMD_BASE = 100;
	private static final int CMD_CONNECT_DEVICE = CMD_BASE + 2;
	private static final int CMD_RESUME_OLD_NET = CMD_BASE + 3;
	private static final int CMD_CONNECT_DEVICE_WITH_NEW_CONFIG = CMD_BASE + 4;
	private static final int CMD_RESTART = CMD_BASE + 5;

	private static final int MSG_RESULT_BASE = CMD_BASE * 2;

	/**
	 * Bundle keys shared by readOldState, doResumeOldNet and the bundle handed to onOldNetResumed;
	 * SUCCEED is only written into the result bundle.
	 */
	public static final String OPENED = "Opened";
	public static final String CONNECTED = "Connected";
	public static final String SUCCEED = "Succeed";
	public static final String SSID = "Ssid";

	private HandlerThread handlerThread;

	private WifiCallback wifiCallback;
	
	/**
	 * SSID, without quotes, from the last CONNECTED broadcast; it is reset to "" on every Wi-Fi
	 * DISCONNECTED broadcast.
	 */
	private String currentSsid = "";
	
	/**
	 * Written by doCheckWifiConnected only when the current network is the device network, then
	 * stored as MainApplication's old device by CMD_CONNECT_DEVICE; nothing here clears it.
	 */
	public String deviceWifiSSID = "";

	private WifiProvider wifiProvider;
	private BroadcastReceiver broadcastReceiver;

	public WifiProcesser(Context context) {
		super(context);
		wifiProvider = new WifiProvider(context);
		// Registered without a Handler, so onReceive runs on the application's main thread, not on
		// the worker thread.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
					switch (wifiState) {
					case WifiManager.WIFI_STATE_DISABLING:
						LogUtils.d("WifiProcesser-->WifiManager.WIFI_STATE_DISABLING");
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						LogUtils.d("WifiProcesser-->WifiManager.WIFI_STATE_DISABLED");
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						LogUtils.d("WifiProcesser-->WifiManager.WIFI_STATE_ENABLING");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						LogUtils.d("WifiProcesser-->WifiManager.WIFI_STATE_ENABLED");
						break;
					}
				} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (parcelableExtra != null) {
						LogUtils.d("WifiProcesser-->network state changed  ");
						NetworkInfo networkInfo = (NetworkInfo)parcelableExtra;
						int netType = networkInfo.getType();
						LogUtils.d("WifiProcesser-->networkInfo " + networkInfo);
						if (ConnectivityManager.TYPE_WIFI == netType) {
							NetworkInfo.State state = networkInfo.getState();
							switch (state) {
							case CONNECTED:
								WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
								if (wifiInfo != null) {
									// currentSsid is updated for any Wi-Fi connection, but
									// onDeviceConnected fires only when the SSID equals the
									// remembered old device.
									currentSsid = WifiUtils.removeDoubleQuotes(wifiInfo.getSSID());
								}
								if (wifiCallback != null && wifiInfo != null && 
										WifiUtils.removeDoubleQuotes(wifiInfo.getSSID()).
										equals(MainApplication.getInstance().getOldDevice())) {
									wifiCallback.onDeviceConnected(currentSsid);
								}
								break;
							case DISCONNECTED:
								// Disconnects are judged by currentSsid from the preceding
								// CONNECTED broadcast, so a drop from an ordinary network is not
								// reported; the reset below runs either way.
								if (currentSsid != null && !"".equals(currentSsid) && 
										WifiUtils.matcher(currentSsid, "\"*carsmart-\\w*\"*")) {
									if (wifiCallback != null) {
										wifiCallback.onDeviceDisconnected(currentSsid);
									}
								}
								currentSsid = "";
								break;
							default:
								break;
							}
						}
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		MainApplication.getInstance().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeAll();
		// The saved state is read here on the calling thread and travels inside the message, as in
		// resumeOldNet.
		execute(backgroundMessage(CMD_RESUME_OLD_NET, readOldState()));
		if (handlerThread != null) {
			// Quit from the worker's queue, behind the restore: quit() here would drop it.
			final HandlerThread quitting = handlerThread;
			new Handler(quitting.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					quitting.quit();
				}
			});
			handlerThread = null;
		}
		mContext.unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected Looper getLooper() {
		// Creates and starts a new worker thread on each call and keeps it in handlerThread so
		// onDestroy can stop it.
		handlerThread = new HandlerThread("WifiProcesser");
		handlerThread.start();
		return handlerThread.getLooper();
	}

	@Override
	public Message doBackground(int action, Message message) {
		// The result message is made for the same action code; each command fills only arg1 or
		// data, and CMD_RESTART fills neither.
		Message result = foregroundMessage(action);
		switch (action) {
		case CMD_RESTART:
			wifiProvider.closeWifi();
			try {
				// Wi-Fi stays off for about three seconds; an interrupt only cuts the wait short,
				// and Wi-Fi is still reopened.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			wifiProvider.openWifi();
			break;
		case CMD_CONNECT_DEVICE_WITH_NEW_CONFIG:
			String pass = (String) message.obj;
			result.arg1 = doConnectDevice(pass);
			break;
		case CMD_CONNECT_DEVICE:
			// If the device network is already current, doCheckWifiConnected has just set
			// deviceWifiSSID, which is saved as the old device, and 2 is reported without
			// reconnecting; otherwise doConnectDevice returns 1, -1, -2 or -3.
			NetState netState = doCheckWifiConnected();
			if (netState.deviceWifiConnected) {
				MainApplication.getInstance().setOldDevice(deviceWifiSSID);
				result.arg1 = 2;
			} else {
				result.arg1 = doConnectDevice();
			}
			String msg = "";
			// The text is only logged; the callback receives the numeric code.
			switch (result.arg1) {
			case -3:
				msg = "配置不存在";
				break;
			case -2:
				msg = "连接失败";
				break;
			case -1:
				msg = "无法连接";
				break;
			case 1:
				msg = "连接成功";
				break;
			case 2:
				msg = "已连接";
				break;
			default:
				break;
			}
			LogUtils.d(msg);
			break;
		case CMD_RESUME_OLD_NET:
			// The message data is the bundle built by readOldState when the request was queued.
			result.setData(doResumeOldNet(message.getData()));
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void doForeground(int action, Message message) {
		switch (action) {
		case CMD_RESUME_OLD_NET:
			if (wifiCallback != null) {
				wifiCallback.onOldNetResumed(message.getData());
			}
			break;
		case CMD_CONNECT_DEVICE:
			if (wifiCallback != null) {
				wifiCallback.onDeviceConnectResult(message.arg1);
			}
			break;
		case CMD_CONNECT_DEVICE_WITH_NEW_CONFIG:
			if (wifiCallback != null) {
				wifiCallback.onDeviceConnectWithNewConfigResult(message.arg1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 连接到设备的网络
	 */
	private int doConnectDevice() {
		// Returns -1 when no device SSID is remembered or its access point is not in the scan, -3
		// when no saved configuration exists, -2 when connecting fails, and otherwise 1.
		int result = 1;
		String oldDevice = MainApplication.getInstance().getOldDevice();
		LogUtils.d("doConnectDevice-->" + oldDevice);
		if (oldDevice == null || "".equals(oldDevice)) {
			result = -1;
			return result;
		}

		ScanResult apResult = checkIfApExists(oldDevice);
		if (apResult == null) {
			result = -1;
			return result;
		}

		WifiConfiguration wifiConfig = wifiProvider.getWifiConfiguration(apResult,
				null);
		if (wifiConfig != null) {
			boolean connect = wifiProvider.connectToConfiguredNetwork(
					mContext, wifiConfig, true);
			if (!connect) {
				result = -2;
			}
		} else {
			result = -3;
		}
		return result;
	}

	/**
	 * Same lookup as doConnectDevice(), but applies pass: an existing configuration goes through
	 * changePasswordAndConnect (-2 on failure), otherwise connectToNewNetwork creates one, so here
	 * -3 means creation failed rather than a missing configuration.
	 */
	private int doConnectDevice(String pass) {
		int result = 1;
		String oldDevice = MainApplication.getInstance().getOldDevice();

		int mNumOpenNetworksKept;
		// Read from Settings.Global on KitKat and later and from Settings.Secure before that; 10
		// is used when the setting is absent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mNumOpenNetworksKept = Settings.Global.getInt(mContext.getContentResolver(),
					Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
		} else {
			mNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(),
					Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
		}
		LogUtils.d("doConnectDevice-->" + oldDevice);
		if (oldDevice == null || "".equals(oldDevice)) {
			result = -1;
			return result;
		}

		ScanResult apResult = checkIfApExists(oldDevice);
		if (apResult == null) {
			result = -1;
			return result;
		}

		WifiConfiguration wifiConfig = wifiProvider.getWifiConfiguration(apResult,
				null);
		if (wifiConfig != null) {
			boolean connect = wifiProvider.changePasswordAndConnect(
					mContext, wifiConfig,pass, mNumOpenNetworksKept);
			if (!connect) {
				result = -2;
			}
		} else {//没有已保存的连接配置时先创建一个连接配置
			boolean connect = wifiProvider.connectToNewNetwork(mContext, 
					apResult, pass, mNumOpenNetworksKept);
			if (!connect) {
				result = -3;
			}
		}
		return result;
	}

	private Bundle doResumeOldNet(Bundle old) {
		// 记录当前wifi的连接状态
		NetState currentNetState = doCheckWifiConnected();
		LogUtils.d("doResumeOldNet-->currentNetState-->" + currentNetState);
		boolean oldOpened = old.getBoolean(OPENED);
		boolean oldConnected = old.getBoolean(CONNECTED);
		String oldSSid = old.getString(SSID);
		LogUtils.d("doResumeOldNet-->oldOpened, oldConnected, oldSSid-->" + oldOpened + ";" + oldConnected + ";" + oldSSid);
		boolean succeed = false;
		// Example: the user was on SSID A and Wi-Fi is now off, so XOR is true, Wi-Fi is opened,
		// and resumeOldWifi sees currentConnect false and oldConnect true, so it reconnects to A.
		// If Wi-Fi was off before and is on now, it is closed and succeed is true with no further
		// check.
		if (currentNetState.wifiOpened ^ oldOpened) {
			if (oldOpened) {
				wifiProvider.openWifi();
				succeed = resumeOldWifi(
						currentNetState.commonWifiConnected, oldConnected,
						currentNetState.commonWifiSSID, oldSSid);
			} else {
				succeed = true;
				wifiProvider.closeWifi();
			}
		} else {
			if (oldOpened) {
				succeed = resumeOldWifi(
						currentNetState.commonWifiConnected, oldConnected,
						currentNetState.commonWifiSSID, oldSSid);
			} else {
				succeed = true;
			}
		}
		// The result echoes the requested old values and adds whether restoring them succeeded.
		Bundle bundle = new Bundle();
		bundle.putBoolean(OPENED, oldOpened);
		bundle.putBoolean(CONNECTED, oldConnected);
		bundle.putBoolean(SUCCEED, succeed);
		bundle.putString(SSID, oldSSid);
		return bundle;
	}

	/**
	 * @param currentConnect
	 *            当前wifi的连接状态
	 * @param oldConnect
	 *            之前wifi的连接状态
	 * @param currentSSID
	 *            当前的SSID
	 * @param oldSSID
	 *            之前的SSID
	 */
	private boolean resumeOldWifi(boolean currentConnect,
			boolean oldConnect, String currentSSID, String oldSSID) {
		// Four cases: only the old state connected means reconnecting to oldSSID; only the current
		// state connected means disabling device configurations and disconnecting; both connected
		// means reconnecting only when the SSIDs differ; neither connected means disabling device
		// configurations.
		boolean result = false;
		LogUtils.d("resumeOldWifi-->currentConnect, oldConnect, currentSSID,oldSSID-->" + currentConnect + ";" + oldConnect + ";" + currentSSID + ";" + oldSSID);
		if (oldConnect ^ currentConnect) {// 有一个连接状态不同
			if (oldConnect) {
				result = connectOldWifi(oldSSID);
			} else {
				disableDevices();
				wifiProvider.disconnect();
				result = true;
			}
		} else {// 连接状态相同
			if (oldConnect) {// 有之前的连接
				// currentSSID comes from NetState.commonWifiSSID, which is "" rather than null
				// when no ordinary network is current.
				if (!currentSSID.equals(oldSSID)) {// 不同的SSID 需要重新连接到之前的wifi
					result = connectOldWifi(oldSSID);
				} else {// 连接之前的wifi，并且和现在的SSID相同，不需要操作
					result = true;
				}
			} else {
				// 没有连接之前的wifi，并且现在也没有连接了，就将所有的设备禁用
				disableDevices();
				result = true;
			}
		}
		return result;
	}

	private boolean connectOldWifi(String oldSSID) {
		boolean result = false;
		LogUtils.d("connectOldWifi-->oldSSID-->" + oldSSID);
		// Device configurations are disabled before the old network is looked up. The method
		// returns false when there are no scan results, when no SSID matches or when there is no
		// saved configuration. Unlike checkIfApExists, it starts no new scan.
		disableDevices();
		List<ScanResult> scanResults = wifiProvider
				.getScanResults();
		if (scanResults == null || scanResults.size() == 0) {
			result = false;
			return result;
		}

		ScanResult apResult = null;
		for (ScanResult scanResult : scanResults) {
			String ssid = WifiUtils.removeDoubleQuotes(scanResult.SSID);
			if (oldSSID.equals(ssid)) {
				apResult = scanResult;
				break;
			}
		}

		if (apResult == null) {
			return result;
		}

		WifiConfiguration wifiConfig = wifiProvider.getWifiConfiguration(
				apResult, null);

		if (wifiConfig != null) {
			result = wifiProvider.connectToConfiguredNetwork(mContext,
					wifiConfig, true);
		}
		return result;

	}

	private void disableDevices() {
		// Every saved configuration is enabled first, so after the loop below only the quameren-*
		// entries end up disabled.
		reenableAllAps();
		List<WifiConfiguration> configurations = wifiProvider
				.getAllConfigurations();
		// Up to three retries one second apart, so at most about three seconds of waiting; if the
		// list is still null, nothing is disabled, but saveConfiguration still runs.
		if (configurations == null) {// 尝试等待3s，再次获取
			for (int i = 0; i < 3; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				configurations = wifiProvider.getAllConfigurations();
				if (configurations != null) {
					break;
				}
			}
		}
		if (configurations != null && configurations.size() > 0) {
			for (WifiConfiguration configuration : configurations) {
				// Pattern.matches needs the whole SSID to match. Both "quameren-ab12" and
				// "\"quameren-ab12\"" pass, and "my-quameren-ab12" does not.
				if (matcher(configuration.SSID, "\"*carsmart-\\w*\"*")) {
					// Only CURRENT and ENABLED entries are changed; a CURRENT one is disconnected
					// before it is disabled, and entries already disabled are left alone.
					if (configuration.status == WifiConfiguration.Status.CURRENT) {// 禁用当前连接的设备，并且同时断开连接
						wifiProvider.disconnect();
						wifiProvider.disableWifiWithId(configuration.networkId);
					} else if (configuration.status == WifiConfiguration.Status.ENABLED) {// 禁用处于可用状态的设备
						wifiProvider.disableWifiWithId(configuration.networkId);
					}
				}
			}
		}
		// Runs even when no configuration changed.
		wifiProvider.saveConfiguration();
	}

	/**
	 * 将所有已保存的wifi配置重新置为可用
	 */
	private void reenableAllAps() {
		// Enables every saved networkId; a null list leaves everything unchanged.
		List<WifiConfiguration> configurations = wifiProvider
				.getAllConfigurations();
		if (configurations != null) {
			for (WifiConfiguration config : configurations) {
				wifiProvider.enableWifiWithId(config.networkId, false);
			}
		}
	}

	/**
	 * 正则表达式匹配
	 * 
	 * @param src
	 *            需要匹配的字符串
	 * @param matcher
	 *            匹配条件
	 */
	private boolean matcher(String src, String matcher) {
		// The guards return false for a null or empty src or pattern before Pattern.matches is
		// reached, which would throw on null.
		return checkStringValid(src) && checkStringValid(matcher)
				&& Pattern.matches(matcher, src);
	}

	private boolean checkStringValid(String src) {
		return src != null && !"".equals(src);
	}

	private NetState doCheckWifiConnected() {
		// All flags stay false when Wi-Fi is off, when the scan list is empty or when there are no
		// saved configurations.
		NetState netState = new NetState();
		netState.wifiOpened = wifiProvider.isWifiEnabled();
		if (!netState.wifiOpened) {// 没有打开wifi
			netState.commonWifiConnected = false;
			netState.deviceWifiConnected = false;
			return netState;
		}

		List<ScanResult> scanResults = wifiProvider
				.getScanResults();
		if (scanResults == null || scanResults.size() == 0) {// 当前无法扫到wifi
			netState.commonWifiConnected = false;
			netState.deviceWifiConnected = false;
			return netState;
		}

		List<WifiConfiguration> wifiConfigurations = wifiProvider
				.getAllConfigurations();
		if (wifiConfigurations == null || wifiConfigurations.size() == 0) {// 没有存储连接配置
			netState.commonWifiConnected = false;
			netState.deviceWifiConnected = false;
			return netState;
		}

		// The first configuration with a real networkId and CURRENT status decides the result; if
		// none qualifies, only wifiOpened is true.
		for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
			if (wifiConfiguration.networkId == -1
					|| wifiConfiguration.status != WifiConfiguration.Status.CURRENT) {
				continue;
			}
			if (!matcher(wifiConfiguration.SSID, "\"*carsmart-\\w*\"*")) {// 当前连接的不是设备的wifi，而是普通的wifi
				netState.commonWifiConnected = true;
				netState.deviceWifiConnected = false;
				netState.commonWifiSSID = WifiUtils.removeDoubleQuotes(wifiConfiguration.SSID);
				return netState;
			}
			// A quameren-* configuration marked CURRENT counts as the device network only if the
			// live WifiInfo SSID agrees. Otherwise it is reported as common Wi-Fi, and
			// commonWifiSSID stays "".
			WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
			if (wifiInfo != null && WifiUtils.removeDoubleQuotes(wifiInfo.getSSID())
					.equals(WifiUtils.removeDoubleQuotes(wifiConfiguration.SSID))) {
				netState.commonWifiConnected = false;
				netState.deviceWifiConnected = true;
				// This sets the processor's field, not NetState.deviceWifiSSID.
				deviceWifiSSID = WifiUtils.removeDoubleQuotes(wifiConfiguration.SSID);
			} else {
				netState.commonWifiConnected = true;
				netState.deviceWifiConnected = false;
			}
			return netState;
		}

		return netState;
	}

	private ScanResult checkIfApExists(String ssid) {
		// Wi-Fi is opened without waiting for it to come up; an empty scan list leads to
		// startScan, a three-second sleep and one more read.
		if (!wifiProvider.isWifiEnabled()) {
			wifiProvider.openWifi();
		}
		List<ScanResult> scanResults = wifiProvider
				.getScanResults();
		if (scanResults == null || scanResults.size() == 0) {// 尝试开始扫描wifi，3s后再获得
			wifiProvider.startScan();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			scanResults = wifiProvider.getScanResults();
		}
		if (scanResults == null || scanResults.size() == 0) {
			return null;
		}
		ScanResult result = null;
		// Returns the first scan entry whose unquoted SSID equals ssid, or null; both callers
		// reject a null or empty ssid before calling.
		for (ScanResult scanResult : scanResults) {
			if (ssid.equals(WifiUtils.removeDoubleQuotes(scanResult.SSID))) {
				result = scanResult;
				break;
			}
		}
		return result;
	}
	
	public void restart() {
		// Unlike the other requests, this does not call removeAll, and doForeground sends no
		// callback for CMD_RESTART.
		execute(backgroundMessage(CMD_RESTART));
	}

	/**
	 * 保存当前wifi状态
	 */
	public void saveOldState() {
		// Runs doCheckWifiConnected on the caller's thread. While on the device network it stores
		// opened true, connected false and SSID "", so a later resumeOldNet takes a not-connected
		// path of resumeOldWifi and disables the device configurations.
		WifiProcesser.NetState netState = doCheckWifiConnected();
		MainApplication.getInstance().setOldState(
				netState.wifiOpened, netState.commonWifiConnected,
				netState.commonWifiSSID);
	}

	/**
	 * 连接到设备的网络
	 */
	public void connectDevice() {
		// Each of these requests calls removeAll before execute.
		removeAll();
		execute(backgroundMessage(CMD_CONNECT_DEVICE));
	}
	
	/**
	 * 重新配置密码再连接到设备的网络
	 */
	public void connectDeviceWithNewConfig(String pass) {
		removeAll();
		execute(backgroundMessage(CMD_CONNECT_DEVICE_WITH_NEW_CONFIG, pass));
	}

	public void resumeOldNet() {
		removeAll();
		execute(backgroundMessage(CMD_RESUME_OLD_NET, readOldState()));
	}

	/**
	 * Read on the caller's thread and handed on in the restore's message, because
	 * MainApplication.destroy() may release the saved state before the worker thread runs.
	 */
	private Bundle readOldState() {
		// 取出之前的wifi状态
		Bundle old = new Bundle();
		old.putBoolean(OPENED, MainApplication.getInstance().isWifiOpened());
		old.putBoolean(CONNECTED, MainApplication.getInstance().isWifiConnected());
		old.putString(SSID, MainApplication.getInstance().getOldSsid());
		return old;
	}

	public void setWifiCallback(WifiCallback wifiCallback) {
		// May be null; every call site checks before use.
		this.wifiCallback = wifiCallback;
	}

	/**
	 * The first three methods are called from doForeground with the command's result; the last two
	 * are called from the broadcast receiver with an unquoted SSID.
	 */
	public interface WifiCallback {

		void onOldNetResumed(Bundle bundle);

		void onDeviceConnectResult(int result);
		
		void onDeviceConnectWithNewConfigResult(int result);
		
		void onDeviceDisconnected(String deviceWifiSSID);
		
		void onDeviceConnected(String deviceWifiSSID);
	}


	/**
	 * Built only by doCheckWifiConnected; every path there leaves at most one of
	 * commonWifiConnected and deviceWifiConnected true, and commonWifiSSID stays "" unless an
	 * ordinary network is current.
	 */
	private class NetState {
		/**
		 * 是否打开了wifi
		 */
		public boolean wifiOpened = false;
		/**
		 * 是否连接了普通的wifi
		 */
		public boolean commonWifiConnected = false;
		/**
		 * 是否连接了设备的wifi
		 */
		public boolean deviceWifiConnected = false;

		/**
		 * 普通的wifi的SSID
		 */
		public String commonWifiSSID = "";

		/**
		 * 设备wifi 的SSID
		 */
		public String deviceWifiSSID = "";

	}
}
