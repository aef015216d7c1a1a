/*
 * Runs the splash-screen Wi-Fi checks on a private "Splash" HandlerThread. Each public method
 * queues a command, doBackground does the Wi-Fi work for it and returns a result message, and
 * doForeground unpacks that message's Bundle into a SplashCallback call. There are three flows.
 * saveOldState reports whether Wi-Fi is on and which ordinary network is current. prepareWifi
 * turns Wi-Fi on and starts a scan with up to two delayed retries. checkDeviceConnectState reports
 * whether a saved device name exists among configured networks and scan results. Both sides read
 * and write the Bundle under the public string constants.
 */
package com.quameren.icdr.core.processor;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quameren.icdr.core.common.utils.WifiUtils;
import com.quameren.icdr.core.processor.base.AbsHandlerProcessor;
import com.quameren.icdr.core.provider.WifiProvider;
import com.quameren.icdr.mobile.MainApplication;

import java.util.List;
import java.util.regex.Pattern;

public class SplashProcesser extends AbsHandlerProcessor {

    /**
     * These are the command codes. CMD_SCAN and its two retries form one chain, and each retry is
     * queued only when Wi-Fi was still off at the step before it.
     */
    private static final int CMD_SAVE_OLD_STATE = 102;
    private static final int CMD_SCAN = 106;
    private static final int CMD_CHECK_DEVICE_CONNECT_STATE = 105;
    private static final int CMD_SCAN_RETRY_01 = 107;
    private static final int CMD_SCAN_RETRY_02 = 108;

    private WifiProvider wifiProvider;
    /**
     * Created and started in getLooper, whose looper it returns, and quit in onDestroy only if it
     * is still alive.
     */
    private HandlerThread handlerThread;

    /**
     * May be null, so every foreground branch checks it before calling.
     */
    private SplashCallback splashCallback;

    public SplashProcesser(Context context) {
        super(context);
        wifiProvider = new WifiProvider(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeAll is called first, then the thread is quit only if it was started and is still
        // running.
        removeAll();
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
        }
    }

    @Override
    protected Looper getLooper() {
        // Each call creates and starts a new thread, so the field holds only the latest one.
        handlerThread = new HandlerThread("Splash");
        handlerThread.start();
        return handlerThread.getLooper();
    }

    @Override
    public Message doBackground(int command, Message message) {
        // result starts as a foreground message for the same command, and the branches below
        // either fill its data or replace it with null.
        Message result = foregroundMessage(command);
        switch (command) {
            case CMD_SAVE_OLD_STATE: {
                Bundle bundle = doCheckWifiConnected();
                result.setData(bundle);
                break;
            }
            case CMD_CHECK_DEVICE_CONNECT_STATE: {
                Bundle bundle = checkAppInfo();
                result.setData(bundle);
                break;
            }
            case CMD_SCAN: {
                // If Wi-Fi is still off, the next attempt is queued with a 1000 delay and null is
                // returned instead of a result message for this attempt.
                if (wifiProvider.isWifiEnabled()) {
                    wifiProvider.startScan();
                } else {
                    execute(backgroundMessage(CMD_SCAN_RETRY_01), 1000);
                    result = null;
                }
                break;
            }
            case CMD_SCAN_RETRY_01: {
                if (wifiProvider.isWifiEnabled()) {
                    wifiProvider.startScan();
                } else {
                    execute(backgroundMessage(CMD_SCAN_RETRY_02), 1000);
                    result = null;
                }
                break;
            }
            // This is the last attempt: it scans only if Wi-Fi is on and keeps the result message
            // either way, so the chain ends after at most three checks spaced by the 1000 delays.
            case CMD_SCAN_RETRY_02: {
                if (wifiProvider.isWifiEnabled()) {
                    wifiProvider.startScan();
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    @Override
    public void doForeground(int command, Message message) {
        switch (command) {
            case CMD_SAVE_OLD_STATE: {
                if (splashCallback != null) {
                    Bundle bundle = message.getData();
                    // Missing keys fall back to false, and getString gives null when the SSID key
                    // is absent.
                    boolean isWifiOpened = bundle.getBoolean(WIFI_OPENED, false);
                    boolean isCommonWifiConnected = bundle.getBoolean(COMMON_WIFI_CONNECTED, false);
                    String commonWifiSSID = bundle.getString(COMMON_WIFI_SSID);
                    splashCallback.onCommonStateChecked(isWifiOpened, isCommonWifiConnected, commonWifiSSID);
                }
                break;
            }
            // All three scan attempts report the same callback, which carries no scan outcome.
            case CMD_SCAN:
            case CMD_SCAN_RETRY_01:
            case CMD_SCAN_RETRY_02: {
                if (splashCallback != null) {
                    splashCallback.onWifiPrepared();
                }
                break;
            }
            case CMD_CHECK_DEVICE_CONNECT_STATE: {
                if (splashCallback != null) {
                    Bundle bundle = message.getData();
                    boolean isOldDeviceSSIDExists = bundle.getBoolean(OLD_DEVICE_SSID_EXISTS, false);
                    boolean isOldDeviceExists = bundle.getBoolean(OLD_DEVICE_CONFIGURATION_EXISTS, false);
                    boolean isOldApExists = bundle.getBoolean(OLD_AP_EXISTS, false);
                    String currentSSID = bundle.getString(CURRENT_SSID);
                    // The first argument is the saved-name flag, followed by the configuration
                    // match, the access-point match and the current SSID.
                    splashCallback.onDeviceConnectStateChecked(isOldDeviceSSIDExists, isOldDeviceExists, isOldApExists, currentSSID);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each public method only queues a command, and results are reported through splashCallback.
     */
    public void saveOldState() {
        execute(backgroundMessage(CMD_SAVE_OLD_STATE));
    }

    public void prepareWifi() {
        // Wi-Fi is asked to turn on here, on the caller's thread, before the first scan check,
        // which is queued with a 1000 delay.
        if (!wifiProvider.isWifiEnabled()) {
            wifiProvider.openWifi();
        }
        execute(backgroundMessage(CMD_SCAN), 1000);
    }

    public void checkDeviceConnectState() {
        execute(backgroundMessage(CMD_CHECK_DEVICE_CONNECT_STATE));
    }

    public static final String WIFI_OPENED = "WifiOpened";
    public static final String COMMON_WIFI_CONNECTED = "CommonWifiConnected";
    public static final String COMMON_WIFI_SSID = "CommonWifiSSID";

    /**
     * Reports whether the current network is an ordinary network rather than a "quameren-" device.
     * The SSID is "" when Wi-Fi is off or no current network is found. If several configurations
     * look current, the last one wins.
     */
    private Bundle doCheckWifiConnected() {
        boolean wifiOpened = wifiProvider.isWifiEnabled();
        boolean commonWifiConnected = false;
        String commonWifiSSID = "";
        if (wifiOpened) {
            List<ScanResult> scanResults = wifiProvider.getScanResults();
            List<WifiConfiguration> configuredNetworks = wifiProvider.getAllConfigurations();
            // Both lists must be non-null before any configuration is examined.
            if (configuredNetworks != null && configuredNetworks.size() >= 0 && scanResults != null && scanResults.size() >= 0) {
                // Each current configuration overwrites the flag. The SSID is set only on an
                // ordinary match, so a later device-pattern match clears the flag but keeps the
                // earlier SSID.
                for (WifiConfiguration configuration : configuredNetworks) {
                    if (isCurrentWifi(configuration)) {
                        String ssid = configuration.SSID;
                        // Whole-string match, with any number of surrounding quotes allowed. For
                        // example "\"quameren-ab12\"" matches, but "\"quameren-a b\"" does not,
                        // because \w excludes the space.
                        if (matcher(ssid, "\"*carsmart-\\w*\"*")) {
                            commonWifiConnected = false;
                        } else {
                            commonWifiConnected = true;
                            commonWifiSSID = WifiUtils.removeDoubleQuotes(configuration.SSID);
                        }
                    }
                }
            }
        }
        // The bundle always carries all three keys, which doForeground reads back under
        // CMD_SAVE_OLD_STATE.
        Bundle bundle = new Bundle();
        bundle.putBoolean(WIFI_OPENED, wifiOpened);
        bundle.putBoolean(COMMON_WIFI_CONNECTED, commonWifiConnected);
        bundle.putString(COMMON_WIFI_SSID, commonWifiSSID);
        return bundle;
    }

    public static final String OLD_DEVICE_SSID_EXISTS = "OldDeviceSSIDExists";
    public static final String OLD_DEVICE_CONFIGURATION_EXISTS = "OldDeviceConfigurationExists";
    public static final String OLD_AP_EXISTS = "OldApExists";
    public static final String CURRENT_SSID = "CurrentSSID";

    /**
     * Builds the device-state bundle: whether a saved old device name exists, whether a configured
     * network and a scan result carry that exact name, and the SSID of the current configuration.
     */
    private Bundle checkAppInfo() {
        boolean isOldDeviceSSIDExists = true;
        boolean isOldDeviceExists = false;
        boolean isOldApExists = false;
        String currentSSID = "";

        // A null or empty saved name counts as absent, which forces both match flags to false.
        String oldDevice = MainApplication.getInstance().getOldDevice();
        if (checkStringValid(oldDevice)) {
            isOldDeviceSSIDExists = true;
        } else {
            isOldDeviceSSIDExists = false;
            isOldDeviceExists = false;
            isOldApExists = false;
        }

        boolean isWifiOpened = wifiProvider.isWifiEnabled();
        // Without a saved name, only the current SSID is looked up, and only while Wi-Fi is on.
        if (!isOldDeviceSSIDExists) {
            if (isWifiOpened) {
                List<WifiConfiguration> configuredNetworks = wifiProvider.getAllConfigurations();
                if (configuredNetworks != null && configuredNetworks.size() >= 0) {
                    for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                        if (isCurrentWifi(wifiConfiguration)) {
                            currentSSID = WifiUtils.removeDoubleQuotes(wifiConfiguration.SSID);
                        }
                    }
                }
            }
        } else {
            // With Wi-Fi off nothing is read, so currentSSID stays empty.
            if (!isWifiOpened) {
                isOldDeviceExists = false;
                isOldApExists = false;
            } else {

                List<WifiConfiguration> configuredNetworks = wifiProvider.getAllConfigurations();
                if (configuredNetworks != null && configuredNetworks.size() >= 0) {
                    for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                        // Names are compared whole after removeDoubleQuotes, and the comparison is
                        // case-sensitive because String.equals is used.
                        if (WifiUtils.removeDoubleQuotes(wifiConfiguration.SSID).equals(oldDevice)) {
                            isOldDeviceExists = true;
                        }
                        if (isCurrentWifi(wifiConfiguration)) {
                            currentSSID = WifiUtils.removeDoubleQuotes(wifiConfiguration.SSID);
                        }
                    }
                }

                // Scan results are checked separately from configurations, so the device can be
                // configured but not in range, or the reverse.
                List<ScanResult> scanResults = wifiProvider.getScanResults();
                if (scanResults != null && scanResults.size() >= 0) {
                    for (ScanResult scanResult : scanResults) {
                        if (WifiUtils.removeDoubleQuotes(scanResult.SSID).equals(oldDevice)) {
                            isOldApExists = true;
                        }
                    }
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(OLD_DEVICE_SSID_EXISTS, isOldDeviceSSIDExists);
        bundle.putBoolean(OLD_DEVICE_CONFIGURATION_EXISTS, isOldDeviceExists);
        bundle.putBoolean(OLD_AP_EXISTS, isOldApExists);
        bundle.putString(CURRENT_SSID, currentSSID);
        return bundle;
    }

    /**
     * 判断某一个WIFI配置中的SSID是不是当前连接AP的SSID
     */
    private boolean isCurrentWifi(WifiConfiguration configuration) {
        // networkId -1 marks a configuration with no network id.
        return configuration.networkId != -1 && configuration.status == WifiConfiguration.Status.CURRENT;
    }

    /**
     * Returns false for a null or empty input or pattern before any matching. Otherwise
     * Pattern.matches requires the pattern to cover the whole string.
     */
    private boolean matcher(String src, String matcher) {
        return checkStringValid(src) && checkStringValid(matcher) && Pattern.matches(matcher, src);
    }

    private boolean checkStringValid(String string) {
        return string != null && !"".equals(string);
    }

    public void setSplashCallback(SplashCallback callback) {
        splashCallback = callback;
    }

    /**
     * doForeground invokes these callbacks, one per handled command.
     */
    public interface SplashCallback {
        void onCommonStateChecked(boolean isWifiOpened, boolean isCommonWifiConnected, String commonWifiSSID);

        void onWifiPrepared();

        void onDeviceConnectStateChecked(boolean isOldDeviceExists, boolean isOldDeviceConfigurationExists, boolean isOldApExists, String currentSSID);
    }

}
