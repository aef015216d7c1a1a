/*
 * Drives the Wi-Fi check screen end to end against a simulated recorder and host Wi-Fi. Setup
 * starts the phone at home with a recorder present and launches the splash screen. It follows the
 * splash screen to the main screen and waits up to 120 s for the recorder's version to be read. It
 * then opens the check screen from the sliding panel and keeps it in a field. One test changes the
 * hotspot password and checks the recorder, the stored network config and the rejoin. The other
 * adds a second access point and joins it, with phoneOn as the shared wait for the host's SSID.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.quameren.icdr.core.model.WifiWrapper;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.stub.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WifiCheckActivity, opened from the sliding panel on the main screen while the phone is on the
 * recorder's hotspot.
 */
@RunWith(PhoneRunner.class)
public class WifiCheckActivityTest {

    /**
     * The simulated recorder from AppStart; tests read its state, such as its AP password, to
     * check what the app sent it.
     */
    private Device device;
    /**
     * The check screen followed in setup; every test starts from it and asserts that it finishes.
     */
    private Activity check;

    @Before
    public void onTheRecordersHotspot() {
        AppStart.phoneAtHome();
        AppStart.appRanBefore(true);
        device = AppStart.recorder();
        Phone.launch(SplashActivity.class);
        // follow waits up to 10 s for the activity the splash screen starts; the cast fails if
        // that is not the main screen.
        MainActivity main = (MainActivity) Phone.follow(10000);
        // joined, and the recorder found on its bus
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "V1.0.0".equals(MainApplication.getInstance().getDeviceVersion().getString("versionName"));
            }
        }, 120000));
        main.findViewById(R.id.sliding_connect_status).performClick();
        check = Phone.follow(2000);
        // Lets the new activity lay out before tests look up its views.
        Phone.idle(500);
    }

    /**
     * Polls for up to 60 s until the host reports the given SSID as connected, returning false on
     * timeout, which callers assert.
     */
    private static boolean phoneOn(final String ssid) {
        return Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ssid.equals(HostWifi.connectedSsid());
            }
        }, 60000);
    }

    @Test
    public void newPasswordReachesTheRecorderAndThePhoneJoinsWithIt() {
        check.findViewById(R.id.wifi_change_password).performClick();
        Phone.idle(500);
        // The change-password click opens a dialog, and getLatestDialog returns it as the newest
        // one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_password_et)).setText("newpass2016");
        ((EditText) dialog.findViewById(R.id.confirm_new_password_et)).setText("newpass2016");
        dialog.findViewById(R.id.change_wifi_ok_btn).performClick();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("修改纷乘记录仪热点密码成功");
            }
        }, 60000));
        // The recorder must already hold the new password when the success toast shows, since this
        // is checked right after it.
        assertEquals("newpass2016", device.getApPassword());
        assertTrue(check.isFinishing());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // WifiConfiguration keeps SSIDs and keys wrapped in double quotes, so both sides are
            // compared quoted; the key newpass2016 is expected as "newpass2016".
            if (config.SSID.equals("\"" + AppStart.DEVICE_SSID + "\"")) {
                assertEquals("\"newpass2016\"", config.preSharedKey);
            }
        }
        // the recorder restarts its hotspot with the new password, and the phone joins it again
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null SSID means the host dropped the old hotspot; waiting for it first keeps
                // the rejoin check below from passing on the stale connection.
                return HostWifi.connectedSsid() == null;
            }
        }, 60000));
        assertTrue(phoneOn(AppStart.DEVICE_SSID));
    }

    @Test
    public void anotherRecorderInRangeIsJoinedAndRemembered() {
        // A second hotspot with its password comes into range, which should bring the list to
        // three rows.
        HostWifi.addAccessPoint("carsmart-0B17", "neighbour1");
        final ListView list = (ListView) check.findViewById(R.id.wifi_check_connect_list);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        }, 10000));
        // Only rows 0 and 1 are considered for the new SSID: if item 0 is not carsmart-0B17, row 1
        // is clicked.
        int row = "carsmart-0B17".equals(((WifiWrapper) list.getAdapter().getItem(0)).scanResult.SSID) ? 0 : 1;
        // performItemClick takes the row view, its position and its id, and the row index serves
        // as both.
        list.performItemClick(list.getChildAt(row), row, row);
        Phone.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_et)).setText("neighbour1");
        dialog.findViewById(R.id.connect_wifi_ok_btn).performClick();
        // Joining with the typed password must move the host onto that SSID within 60 s.
        assertTrue(phoneOn("carsmart-0B17"));
        Phone.idle(1000);
        assertTrue(check.isFinishing());
        // The joined SSID is then kept as the remembered device.
        assertEquals("carsmart-0B17", MainApplication.getInstance().getOldDevice());
    }
}
