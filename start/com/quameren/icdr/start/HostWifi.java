package com.quameren.icdr.start;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part of Wi-Fi, which Android's system service plays on a real phone: which access
 * points are in range, and joining the network that the app enables (the password is checked
 * against the access point's), followed by the sticky NETWORK_STATE_CHANGED broadcast and the
 * connectivity that a real phone reports. The app's own Wi-Fi code runs unchanged against it.
 */
@Implements(WifiManager.class)
public class HostWifi extends ShadowWifiManager {

    /** Access points in range: SSID to WPA password (null for an open network). */
    private static final Map<String, String> inRange = new LinkedHashMap<String, String>();
    private static int connectedId = -1;

    private int lastEnabledId = -1;

    /** A network the phone was asked to join while its access point was out of range, or -1. */
    private int waitingId = -1;

    /** The time the phone takes to associate and get an address before it reports a connection. */
    private static final long ASSOCIATION_MILLIS = 300;

    @Resetter
    public static synchronized void reset() {
        inRange.clear();
        connectedId = -1;
    }

    /**
     * An access point comes into range; the phone joins it if it was waiting to join its
     * network, as its Wi-Fi keeps trying a network it was asked to join.
     */
    public static void addAccessPoint(String ssid, String password) {
        synchronized (HostWifi.class) {
            inRange.put(ssid, password);
        }
        host().joinIfWaiting(ssid);
    }

    /** An access point goes out of range (or restarts): whoever was joined to it drops. */
    public static void removeAccessPoint(String ssid) {
        synchronized (HostWifi.class) {
            inRange.remove(ssid);
        }
        host().dropIf(ssid);
    }

    public static synchronized void setPassword(String ssid, String password) {
        inRange.put(ssid, password);
    }

    /** The SSID the phone is joined to, without quotes, or null. */
    public static String connectedSsid() {
        WifiInfo info = host().getConnectionInfo();
        return connectedId == -1 || info == null ? null : strip(info.getSSID());
    }

    /** Saves a network in the phone's settings, as a network joined before; returns its id. */
    public static int saveNetwork(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password != null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        HostWifi host = host();
        host.setWifiEnabled(true);
        return host.addNetwork(config);
    }

    /** Joins the phone to a network the way the user would in the system settings, and waits. */
    public static boolean joinFromSettings(String ssid, String password) {
        boolean joined = host().enableNetwork(saveNetwork(ssid, password), true);
        // The user waits in the settings until the phone reports the connection.
        Phone.idle(ASSOCIATION_MILLIS + 100);
        return joined;
    }

    /** The user leaves the current network in the system settings: the phone goes offline. */
    public static void leaveFromSettings() {
        host().disconnect();
    }

    public static HostWifi host() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    @Implementation
    protected boolean startScan() {
        List<ScanResult> results = new ArrayList<ScanResult>();
        synchronized (HostWifi.class) {
            for (Map.Entry<String, String> ap : inRange.entrySet()) {
                ScanResult result = new ScanResult();
                result.SSID = ap.getKey();
                result.BSSID = String.format("02:00:00:00:%02x:%02x", results.size() / 256, results.size() % 256);
                result.capabilities = ap.getValue() == null ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
                result.level = -50;
                result.frequency = 2412;
                results.add(result);
            }
        }
        setScanResults(results);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        return true;
    }

    @Implementation
    protected synchronized boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        lastEnabledId = netId;
        if (attemptConnect) {
            waitingId = -1;
        }
        return enabled && (!attemptConnect || join(netId));
    }

    @Implementation
    protected synchronized boolean reconnect() {
        return lastEnabledId != -1 && (lastEnabledId == connectedId || join(lastEnabledId));
    }

    @Implementation
    protected synchronized boolean reassociate() {
        return reconnect();
    }

    @Implementation
    protected synchronized boolean disableNetwork(int netId) {
        if (netId == connectedId) {
            drop();
        }
        if (netId == waitingId) {
            waitingId = -1;
        }
        return super.disableNetwork(netId);
    }

    @Implementation
    protected synchronized boolean disconnect() {
        waitingId = -1;
        drop();
        return true;
    }

    @Implementation
    protected synchronized boolean setWifiEnabled(boolean enabled) {
        if (!enabled) {
            drop();
        }
        return super.setWifiEnabled(enabled);
    }

    @Implementation
    protected synchronized List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> configs = super.getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            config.status = config.networkId == connectedId ? WifiConfiguration.Status.CURRENT
                    : isNetworkEnabled(config.networkId) ? WifiConfiguration.Status.ENABLED
                    : WifiConfiguration.Status.DISABLED;
        }
        return configs;
    }

    private boolean join(int netId) {
        WifiConfiguration config = getWifiConfiguration(netId);
        if (config == null || !isWifiEnabled()) {
            return false;
        }
        String ssid = strip(config.SSID);
        boolean inReach;
        String password;
        synchronized (HostWifi.class) {
            inReach = inRange.containsKey(ssid);
            password = inRange.get(ssid);
        }
        if (connectedId != -1) {
            drop();
        }
        if (!inReach) {
            // The phone keeps looking for it and joins it when it comes into range.
            waitingId = netId;
            return true;
        }
        String given = config.preSharedKey == null ? null : strip(config.preSharedKey);
        if (password != null && !password.equals(given)) {
            // The supplicant gives up: the phone stays unconnected.
            broadcast(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
            return false;
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        setConnectionInfo(info);
        connectedId = netId;
        waitingId = -1;
        final int joined = netId;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (HostWifi.this) {
                    if (connectedId == joined) {
                        broadcast(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
                    }
                }
            }
        }, ASSOCIATION_MILLIS);
        return true;
    }

    private synchronized void joinIfWaiting(String ssid) {
        WifiConfiguration config = waitingId == -1 ? null : getWifiConfiguration(waitingId);
        if (config != null && ssid.equals(strip(config.SSID))) {
            join(waitingId);
        }
    }

    private synchronized void dropIf(String ssid) {
        if (ssid.equals(connectedSsid())) {
            drop();
        }
    }

    private void drop() {
        if (connectedId == -1) {
            return;
        }
        connectedId = -1;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(-1);
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        setConnectionInfo(info);
        broadcast(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    private void broadcast(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        boolean connected = state == NetworkInfo.State.CONNECTED;
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0,
                connected, state);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(connected ? networkInfo : null);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo);
        context.sendStickyBroadcast(intent);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, networkInfo);
        context.sendStickyBroadcast(change);
    }

    private static String strip(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** As on a phone, never null: the latest scan's access points, none before the first scan. */
    @Implementation
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = super.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }
}
