package com.quameren.icdr.core.provider;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wraps the WifiManager: switching Wi-Fi on and off, scanning, finding the saved configuration of
 * an access point and joining an access point with its saved configuration or a new password.
 * Saved configurations keep the SSID in double quotes; scan results carry it bare.
 */
public class WifiProvider {

    private static final String SECURITY_OPEN = "OPEN";
    private static final String SECURITY_WEP = "WEP";
    private static final String SECURITY_PSK = "PSK";
    private static final String SECURITY_EAP = "EAP";

    private WifiManager wifiManager;

    public WifiProvider(Context context) {
        // The application's manager, so that every provider sees the same Wi-Fi state.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean openWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    public boolean closeWifi() {
        return wifiManager.setWifiEnabled(false);
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * May be null while Wi-Fi is still starting.
     */
    public List<WifiConfiguration> getAllConfigurations() {
        return wifiManager.getConfiguredNetworks();
    }

    public WifiInfo getCurrentWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * The saved configuration with the access point's SSID and security, or null. A null security
     * is read from the scan result's capabilities.
     */
    public WifiConfiguration getWifiConfiguration(ScanResult scanResult, String security) {
        String ssid = convertToQuotedString(scanResult.SSID);
        if (security == null) {
            security = getScanResultSecurity(scanResult);
        }
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (ssid.equals(configuration.SSID)
                        && security.equals(getConfigurationSecurity(configuration))) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Enables the network alone, saves that and asks to join it (reassociate also leaves a network
     * that is still joined). True means the network was enabled; whether the join works is
     * reported later by NETWORK_STATE_CHANGED.
     */
    public boolean connectToConfiguredNetwork(Context context, WifiConfiguration config, boolean reassociate) {
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        wifiManager.saveConfiguration();
        if (reassociate) {
            wifiManager.reassociate();
        } else {
            wifiManager.reconnect();
        }
        return true;
    }

    /**
     * Saves a new configuration for the access point with the given password (unused for an open
     * one) and joins it. Adding an open network first forgets the oldest saved open networks, so
     * at most numOpenNetworksKept stay saved.
     */
    public boolean connectToNewNetwork(Context context, ScanResult scanResult, String password,
                                       int numOpenNetworksKept) {
        String security = getScanResultSecurity(scanResult);
        if (SECURITY_OPEN.equals(security)) {
            forgetOldOpenNetworks(numOpenNetworksKept - 1);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = convertToQuotedString(scanResult.SSID);
        setupSecurity(config, security, password);
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            return false;
        }
        config.networkId = networkId;
        return connectToConfiguredNetwork(context, config, false);
    }

    public boolean changePasswordAndConnect(Context context, WifiConfiguration config, String newPwd,
                                            int numOpenNetworksKept) {
        return changePassword(config, newPwd) && connectToConfiguredNetwork(context, config, true);
    }

    /**
     * Replaces the key of a saved configuration and saves it.
     */
    public boolean changePassword(WifiConfiguration config, String newPwd) {
        setupSecurity(config, getConfigurationSecurity(config), newPwd);
        if (wifiManager.updateNetwork(config) == -1) {
            return false;
        }
        wifiManager.saveConfiguration();
        return true;
    }

    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    public boolean disableWifiWithId(int networkId) {
        return wifiManager.disableNetwork(networkId);
    }

    public boolean enableWifiWithId(int networkId, boolean disableOthers) {
        return wifiManager.enableNetwork(networkId, disableOthers);
    }

    public boolean saveConfiguration() {
        return wifiManager.saveConfiguration();
    }

    private void forgetOldOpenNetworks(int keep) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return;
        }
        int open = 0;
        for (WifiConfiguration configuration : configurations) {
            if (SECURITY_OPEN.equals(getConfigurationSecurity(configuration))) {
                open++;
            }
        }
        // The list comes in the order the networks were added, so the oldest go first.
        for (WifiConfiguration configuration : configurations) {
            if (open <= keep) {
                break;
            }
            if (SECURITY_OPEN.equals(getConfigurationSecurity(configuration))) {
                wifiManager.removeNetwork(configuration.networkId);
                open--;
            }
        }
    }

    private void setupSecurity(WifiConfiguration config, String security, String password) {
        if (SECURITY_PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // 64 hex digits are the key itself; anything else is a passphrase.
            config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password
                    : convertToQuotedString(password);
        } else if (SECURITY_WEP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // 10, 26 or 58 hex digits are the key itself; anything else is ASCII.
            config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
                    ? password : convertToQuotedString(password);
            config.wepTxKeyIndex = 0;
        } else if (SECURITY_EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }

    private String getScanResultSecurity(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        if (capabilities.contains(SECURITY_WEP)) {
            return SECURITY_WEP;
        } else if (capabilities.contains(SECURITY_PSK)) {
            return SECURITY_PSK;
        } else if (capabilities.contains(SECURITY_EAP)) {
            return SECURITY_EAP;
        }
        return SECURITY_OPEN;
    }

    private String getConfigurationSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return config.wepKeys[0] != null ? SECURITY_WEP : SECURITY_OPEN;
    }

    private String convertToQuotedString(String string) {
        if (string.length() > 1 && string.startsWith("\"") && string.endsWith("\"")) {
            return string;
        }
        return "\"" + string + "\"";
    }
}
