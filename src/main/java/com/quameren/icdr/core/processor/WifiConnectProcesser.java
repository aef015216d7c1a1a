/*
 * Scans for Wi-Fi access points, connects to a chosen one and changes a saved network's password,
 * doing each request on a background looper and reporting outcomes to one registered callback.
 * Public methods pack their arguments into a Bundle on a background message; doBackground calls
 * WifiProvider and fills a foreground message (arg1 1 or -1, obj the scan result or config), and
 * doForeground reads those same fields to call the callback. A receiver registered in the
 * constructor queues a connected event whenever Wi-Fi reaches CONNECTED, which reaches the
 * callback only when the current SSID matches the last one joined through connectDevice. onDestroy
 * unregisters that receiver and stops the thread.
 */
package com.quameren.icdr.core.processor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;

import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.WifiProvider;

import java.util.List;

public class WifiConnectProcesser extends AbsHandlerProcessor {
	private WifiConnectCallback wifiConnectCallback;
	private WifiProvider wifiProvider;
	private BroadcastReceiver broadcastReceiver; 	
	/**
	 * Written by doBackground after a scan and read by doForeground, so it holds the latest list
	 * when onDeviceApScaned fires.
	 */
	private List<ScanResult> scanResults;	
	private HandlerThread handlerThread;
	/**
	 * Set only after a successful connect; the connected event compares the current SSID against
	 * this value.
	 */
	private String ssid = "";
	private String pass = "";

	private static final int CMD_START_SCAN_DEVICE_AP = 101;	
	private static final int CMD_CONNECT_DEVICE = 300;	
	private static final int CMD_CHANGE_PASS = 500;
	
	private static final int MSG_WIFI_CONNECTED = 400;		

	public static final String SCAN_RESULT = "ScanResult";	
	public static final String PASSWORD = "Password";	
	public static final String NUM_OPEN_NETWORKS_KEPT = "NumOpenNetworksKept";	
	public static final String CHANGE_CONFIG = "changconfig";		

	public WifiConnectProcesser(Context context) {
		super(context);
		wifiProvider = new WifiProvider(context);

		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();


				// Scan-results broadcasts are also registered but ignored here; only network-state
				// changes are handled.
				if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
	                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	                if (null != parcelableExtra)
	                {
	                    //wifi连接上与否
	                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
	                    int type = networkInfo.getType(); //获取网络连接的类型
	                    if (ConnectivityManager.TYPE_WIFI == type)
	                    {
	                        State state = networkInfo.getState();
	                        switch (state)
	                        {
	                        case CONNECTED:
	                        	// doBackground has no case for this code and returns a foreground
	                        	// message with the same code, so the SSID check runs in
	                        	// doForeground.
	                        	execute(backgroundMessage(MSG_WIFI_CONNECTED));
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
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected Looper getLooper() {
		// Each call starts a new thread and returns its looper; onDestroy quits only the one last
		// stored.
		handlerThread = new HandlerThread("Splash");
		handlerThread.start();
		return handlerThread.getLooper();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must run once per instance, since unregistering a receiver that is no longer registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(broadcastReceiver);	
		removeAll();
		if (handlerThread != null && handlerThread.isAlive()) {	
			handlerThread.quit();
		}

	}

	@Override
	public Message doBackground(int cmd, Message msg) {
		Message result = foregroundMessage(cmd);

    	Bundle bundle;
    	
		switch (cmd) {
		case CMD_START_SCAN_DEVICE_AP:
			wifiProvider.startScan();
			// Read right after requesting the scan and kept for the foreground step.
			scanResults = wifiProvider.getScanResults();
			break;
		case CMD_CONNECT_DEVICE:
			bundle = msg.getData();
			boolean connectResult = false;
	    	String password = bundle.getString(PASSWORD);	    	
	    	ScanResult scanResult = bundle.getParcelable(SCAN_RESULT);
	    	int mNumOpenNetworksKept = bundle.getInt(NUM_OPEN_NETWORKS_KEPT);
			// If the network is already saved, it is reconnected through its existing
			// configuration and the supplied password is not used; otherwise a new network is
			// added with the password and the open-network limit.
			WifiConfiguration wifiConfiguration = wifiProvider.getWifiConfiguration(scanResult, null);
			if (wifiConfiguration != null) {
				connectResult = wifiProvider.connectToConfiguredNetwork(mContext, wifiConfiguration, true);
			} else {
				connectResult = wifiProvider.connectToNewNetwork(mContext, scanResult, password, mNumOpenNetworksKept);
			}
			// Only success updates ssid and pass, so a failed attempt leaves the previous network
			// as the one the connected event matches.
			if (connectResult) {
				ssid = WifiUtils.removeDoubleQuotes(scanResult.SSID);
				pass = password;
			}
			result.arg1 = connectResult ? 1 : -1;	
			result.obj = scanResult;					
			break;					
		case CMD_CHANGE_PASS:		
			bundle = msg.getData();
			String newPassword = bundle.getString(PASSWORD);
			WifiConfiguration config = bundle.getParcelable(CHANGE_CONFIG);
			boolean isSucceed = false;
			// A missing config skips the provider and reports -1.
			if(config != null){
				isSucceed = wifiProvider.changePassword(config,newPassword);
			}
			result.arg1 = isSucceed ? 1 : -1;			
			result.obj = config;
			break;			
		default:
			break;
		}
		return result;
	}

	@Override
	public void doForeground(int cmd, Message msg) {
		switch (cmd) {
		case CMD_START_SCAN_DEVICE_AP:
			if (wifiConnectCallback != null) {
				wifiConnectCallback.onDeviceApScaned(scanResults);
			}
			break;
		case CMD_CONNECT_DEVICE:
			if (wifiConnectCallback != null) {
				wifiConnectCallback.onDevicePreConnectResult(msg.arg1 == 1 ? true : false, (ScanResult)msg.obj);
			}
			break;				
		case MSG_WIFI_CONNECTED:
			WifiInfo wifiInfo = wifiProvider.getCurrentWifiInfo();
			// Quotes are stripped on both sides because getSSID returns the name wrapped in
			// quotes, e.g. "\"Cam\"" and Cam both become Cam and match.
			if (wifiInfo != null && WifiUtils.removeDoubleQuotes(wifiInfo.getSSID()).equals(WifiUtils.removeDoubleQuotes(ssid))) {
				if (wifiConnectCallback != null) {	
					wifiConnectCallback.onWifiConnected(ssid, pass);
				}				
			}
			break;
		case CMD_CHANGE_PASS:
			if (wifiConnectCallback != null) {	
				wifiConnectCallback.onDevicePreChangePassResult(msg.arg1 == 1 ? true : false, (WifiConfiguration)msg.obj);	
			}		
			break;	
		default:
			break;
		}
	}

	/**
	 * scan Device Ap
	 */
	public void startScanDeviceAp() {
		execute(backgroundMessage(CMD_START_SCAN_DEVICE_AP));
	}		

	/**
	 * connect Device
	 */
	public void connectDevice(ScanResult result, String password) {
		Message message = backgroundMessage(CMD_CONNECT_DEVICE);
		Bundle bundle = new Bundle();
		// String concatenation turns a null password into the four-character text "null".
		bundle.putString(PASSWORD, ""+password);				
		bundle.putParcelable(SCAN_RESULT, result);		
		
		int mNumOpenNetworksKept = getNumOpenNetworksKept();
		bundle.putInt(NUM_OPEN_NETWORKS_KEPT, mNumOpenNetworksKept);		

		message.setData(bundle);
		execute(message);
	}

	public void changePassword(WifiConfiguration config, String password){
		Message message = backgroundMessage(CMD_CHANGE_PASS);
		Bundle bundle = new Bundle();
		bundle.putString(PASSWORD, ""+password);				
		bundle.putParcelable(CHANGE_CONFIG, config);		
		int mNumOpenNetworksKept = getNumOpenNetworksKept();
		bundle.putInt(NUM_OPEN_NETWORKS_KEPT, mNumOpenNetworksKept);		

		message.setData(bundle);
		execute(message);
	}
	

	/**
	 * Reads the system limit on saved open networks, falling back to 10; the setting lives in
	 * Settings.Global from KitKat and in Settings.Secure before it.
	 */
	private int getNumOpenNetworksKept()
	{
		int mNumOpenNetworksKept = 10;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			mNumOpenNetworksKept = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
		}
		else
		{
			mNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
		}
		return mNumOpenNetworksKept;
	}

	public void setWifiConnectCallback(WifiConnectCallback wifiConnectCallback) {
		this.wifiConnectCallback = wifiConnectCallback;
	}

	/**
	 * Every method is invoked from doForeground, on the thread that runs foreground messages.
	 */
	public interface WifiConnectCallback {
		public void onDeviceApScaned(List<ScanResult> results);

		public void onDevicePreConnectResult(boolean isSuccess, ScanResult result);
		
		public void onDevicePreChangePassResult(boolean isSuccess, WifiConfiguration result);

		public void onWifiConnected(String ssid, String pass);
	}
}
