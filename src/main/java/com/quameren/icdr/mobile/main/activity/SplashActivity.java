/*
 * Startup screen that records an app-start analytics event, then runs a chain of SplashProcesser
 * steps through callbacks. Each callback starts the next step: onCommonStateChecked stores the
 * Wi-Fi state and calls prepareWifi, onWifiPrepared calls checkDeviceConnectState, and
 * onDeviceConnectStateChecked picks the next screen. That screen's Intent is posted to the
 * internal handler after a delay, and handleInternalMessage launches it and closes this screen.
 * The callback is attached in onCreate and cleared in onDestroy.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.quameren.icdr.core.processor.SplashProcesser;
import com.quameren.icdr.mobile.MainAppConstant;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.MobclickEvent;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class SplashActivity extends AbsActivity implements SplashProcesser.SplashCallback {
    public static final String  INTENT                 = "Intent";
    public static final String  OLD_DEVICE_SSID_EXISTS = "OldDeviceSSIDExists";
    public static final String  CONFIG_EXISTS          = "ConfigExists";
    public static final String  AP_EXISTS              = "ApExists";
    public static final String  CURRENT_SSID           = "CurrentSSID";

    private SplashProcesser splashProcesser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_splash);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onEvent(this, MobclickEvent.APP_START);
        splashProcesser = (SplashProcesser) getProcessor(SplashProcesser.class);
        // The callback is set before saveOldState, so the processor has a receiver when it reports
        // back.
        splashProcesser.setSplashCallback(this);
        splashProcesser.saveOldState();
    }

    @Override
    protected void handleInternalMessage(Message msg) {
        // The target Intent travels inside the message's Bundle under INTENT, as packed in
        // onDeviceConnectStateChecked; finish() keeps the splash out of the back stack.
        Intent intent = msg.getData().getParcelable(INTENT);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    public Class<?>[] createProcessor() {
        return new Class[] { SplashProcesser.class };
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity before teardown so later processor results are not delivered to a
        // destroyed screen.
        splashProcesser.setSplashCallback(null);
        super.onDestroy();
    }

    @Override
    public void onCommonStateChecked(boolean commonWifiOpen, boolean commonWifiConnected,
                                     String commonWifiSSID) {
        // The pre-existing Wi-Fi state is kept in the application singleton before prepareWifi
        // changes anything.
        MainApplication.getInstance().setOldState(commonWifiOpen, commonWifiConnected,
                commonWifiSSID);
        splashProcesser.prepareWifi();
    }

    @Override
    public void onWifiPrepared() {
        splashProcesser.checkDeviceConnectState();
    }

    @Override
    public void onDeviceConnectStateChecked(boolean oldDeviceSSIDExists, boolean configExists,
                                            boolean apExists, String currentSSID) {

        // check if is device
        if (!oldDeviceSSIDExists) {
            // The SSID must match in full: optional quotes around "quameren-" and word characters.
            // Both "quameren-A1" and "\"quameren-A1\"" match. A null or empty SSID never matches.
            if (matcher(currentSSID, MainAppConstant.wifiReg)) {
                // A matching current SSID is taken as the device itself: it is saved as the old
                // device and all three flags are forced true, whatever the processor reported.
                MainApplication.getInstance().setOldDevice(currentSSID);
                oldDeviceSSIDExists = true;
                configExists = true;
                apExists = true;
            }
        } else {
            // An SSID is already known but no AP was found, so the current network can still
            // confirm the device.
            if (!apExists) {
                if (matcher(currentSSID, MainAppConstant.wifiReg)) {
                    MainApplication.getInstance().setOldDevice(currentSSID);
                    oldDeviceSSIDExists = true;
                    configExists = true;
                    apExists = true;
                }
            }
        }

        int deley = 1000;
        Intent intent;
        // First launch always goes to GuideActivity. Otherwise both oldDeviceSSIDExists and
        // apExists must be true for MainActivity; e.g. old=true, ap=false gives ConnectActivity.
        // configExists never affects the choice and is only passed on.
        if (MainApplication.getInstance().getAppFirst()) {
            intent = new Intent(SplashActivity.this, GuideActivity.class);
        } else {
            if (!oldDeviceSSIDExists || !apExists) {
                intent = new Intent(SplashActivity.this, ConnectActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
        }
        // The possibly updated flags go out under the public key constants so the target screen
        // can read them.
        intent.putExtra(OLD_DEVICE_SSID_EXISTS, oldDeviceSSIDExists);
        intent.putExtra(CONFIG_EXISTS, configExists);
        intent.putExtra(AP_EXISTS, apExists);
        intent.putExtra(CURRENT_SSID, currentSSID);

        Message msg = Message.obtain();
        msg.what = 0;
        Bundle bd = new Bundle();
        bd.putParcelable(INTENT, intent);
        msg.setData(bd);
        // The 1000 ms delay keeps the splash visible for a second; msg.what is not checked by
        // handleInternalMessage.
        getInternalHandler().sendMessageDelayed(msg, deley);
    }

    /**
     * Pattern.matches needs the whole string to match; a null or empty pattern also returns false
     * before any regex is compiled.
     */
    private boolean matcher(String src, String matcher) {
        return checkStringValid(src) && checkStringValid(matcher) && Pattern.matches(matcher, src);
    }

    private boolean checkStringValid(String src) {
        return src != null && !"".equals(src);
    }
}
