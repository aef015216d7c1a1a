/*
 * Tests how the app moves the phone between the recorder's hotspot and the home network. Before
 * each test, atHome puts the phone at home with the app marked as run before. The screen-driven
 * tests launch SplashActivity and use phoneOn to wait until HostWifi reports the expected SSID.
 * The last two tests drive a WifiProcesser directly: reportingRestores installs a callback that
 * stores onOldNetResumed's Bundle in resumed, and the tests clear that field and then wait for it
 * to be set.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.quameren.icdr.core.processor.WifiProcesser;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;
import com.quameren.icdr.stub.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen keeps the phone on the right network: the recorder's hotspot for the recorder,
 * the network the phone was on before for the rest and when the app is left.
 */
@RunWith(PhoneRunner.class)
public class NetworkSwitchTest {

    @Before
    public void atHome() {
        AppStart.phoneAtHome();
        AppStart.appRanBefore(true);
    }

    /**
     * Waits up to 30000 for the connected SSID to match. equals is called on ssid, so a null
     * connected SSID simply counts as no match.
     */
    private static boolean phoneOn(final String ssid) {
        return Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ssid.equals(HostWifi.connectedSsid());
            }
        }, 30000);
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void recorderForTheDeviceTabHomeForTheMapAndOnLeaving() throws Exception {
        // One recording, so the local tab has a day whose count can be tapped.
        Recordings.onPhone(Recordings.hoursAgo(26, 10, 0), 1, 1, 31.2304, 121.4737);
        Phone.launch(SplashActivity.class);
        MainActivity main = (MainActivity) Phone.follow(10000);
        // Right after start, the phone must join the recorder's hotspot.
        assertTrue(phoneOn(AppStart.DEVICE_SSID));

        // the map of a day on the phone needs the internet
        final RecyclerView local = (RecyclerView) main.findViewById(R.id.local_content);
        // The RecyclerView binds its first row later, so the test waits for that row before
        // tapping it.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local.findViewHolderForAdapterPosition(0) != null;
            }
        }, 10000));
        local.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_count).performClick();
        Activity map = Phone.follow(5000);
        assertTrue(map instanceof MapActivity);
        // Opening the map must move the phone to the home network.
        assertTrue(phoneOn(AppStart.HOME_SSID));
        pressBack(map);
        Phone.current();

        // Switching to the remote tab must bring the phone back to the recorder.
        main.findViewById(R.id.rb_remote_fragment).performClick();
        assertTrue(phoneOn(AppStart.DEVICE_SSID));

        // Two back presses exit the main screen, and leaving the app must return the phone to the
        // home network.
        pressBack(main);
        pressBack(main);
        Phone.current();
        assertTrue(main.isFinishing());
        assertTrue(phoneOn(AppStart.HOME_SSID));
    }

    @Test
    public void staleSavedPasswordIsAskedForByTheRecordersName() throws Exception {
        // the recorder's password was changed from another phone
        final Device device = AppStart.recorder();
        // Both the password change and the reboot request must report success. The wait then
        // continues until the device reports two boots.
        assertTrue(device.setWifiApPwd("changed2016") && device.requestReboot());
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.getBoots() == 2;
            }
        }, 30000));
        Phone.idle(500);
        Phone.launch(SplashActivity.class);
        Phone.follow(10000);
        // Waits for a showing dialog that has a password field, which tells it apart from any
        // other dialog.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.password_et) != null;
            }
        }, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title names the recorder by its SSID.
        assertEquals("请输入安途记录仪" + AppStart.DEVICE_SSID + "密码",
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.password_et)).setText("changed2016");
        // After the new password is entered and confirmed, the phone must join the recorder.
        dialog.findViewById(R.id.connect_wifi_ok_btn).performClick();
        assertTrue(phoneOn(AppStart.DEVICE_SSID));
    }

    /** The callback's report of the restore, or null before it comes. */
    private Bundle resumed;

    /** A WifiProcesser whose callback keeps the restore's report in resumed. */
    private WifiProcesser reportingRestores() {
        // Only onOldNetResumed records anything. The other callbacks are left empty because these
        // tests check only the restore.
        WifiProcesser wifiProcesser = new WifiProcesser(RuntimeEnvironment.getApplication());
        wifiProcesser.setWifiCallback(new WifiProcesser.WifiCallback() {
            @Override
            public void onOldNetResumed(Bundle bundle) {
                resumed = bundle;
            }

            @Override
            public void onDeviceConnectResult(int result) {
            }

            @Override
            public void onDeviceConnectWithNewConfigResult(int result) {
            }

            @Override
            public void onDeviceDisconnected(String deviceWifiSSID) {
            }

            @Override
            public void onDeviceConnected(String deviceWifiSSID) {
            }
        });
        return wifiProcesser;
    }

    @Test
    public void restoreReturnsToTheNetworkSavedAtTheStart() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiProcesser wifiProcesser = reportingRestores();
        // {Wi-Fi was on, was connected}: to the home network, on and unconnected, off
        boolean[][] before = {{true, true}, {true, false}, {false, false}};
        for (boolean[] state : before) {
            // Each round starts with the phone on the recorder's network, which the restore has to
            // leave.
            HostWifi.joinFromSettings(AppStart.DEVICE_SSID, AppStart.DEVICE_PASSWORD);
            // The saved SSID is given only when the row says the phone was connected.
            MainApplication.getInstance().setOldState(state[0], state[1], state[1] ? AppStart.HOME_SSID : "");
            // Cleared so the wait below sees this round's report and not the previous one.
            resumed = null;
            wifiProcesser.resumeOldNet();
            assertTrue(Phone.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return resumed != null;
                }
            }, 10000));
            // All three rows must report success.
            assertTrue(resumed.getBoolean(WifiProcesser.SUCCEED));
            assertEquals(state[0], wifi.isWifiEnabled());
            if (state[1]) {
                assertEquals(AppStart.HOME_SSID, HostWifi.connectedSsid());
            } else {
                // Both the unconnected row and the off row must end with no connected SSID.
                assertNull(HostWifi.connectedSsid());
            }
            if (state[0]) {
                // the recorder's network is left disabled, so the phone does not go back to it
                for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
                    // Each configured network must be disabled exactly when its SSID contains the
                    // recorder's name. contains is used because Android stores a configured SSID
                    // inside quotes.
                    assertEquals(config.SSID.contains(AppStart.DEVICE_SSID), config.status == WifiConfiguration.Status.DISABLED);
                }
            }
        }
    }

    @Test
    public void destroyWhileJoiningTheRecorderReturnsHome() {
        WifiProcesser wifiProcesser = reportingRestores();
        // The old state is saved first, so the restore has a network to return to.
        wifiProcesser.saveOldState();
        wifiProcesser.connectDevice();
        // The short idle lets the join get under way before the processor is destroyed.
        Phone.idle(200);
        // the app is closed while it is still joining the recorder's hotspot
        wifiProcesser.onDestroy();
        // The longer 30000 limit allows the join to be abandoned and the old network to be
        // restored.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resumed != null;
            }
        }, 30000));
        assertTrue(phoneOn(AppStart.HOME_SSID));
    }
}
