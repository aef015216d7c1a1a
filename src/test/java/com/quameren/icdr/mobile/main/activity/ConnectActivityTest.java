/*
 * Before each test, the phone is at home with the recorder's hotspot and a neighbour's in range,
 * the recorder holds a recording, and the app has run before without knowing a recorder.
 * SplashActivity therefore leads to ConnectActivity, and setup waits until its list shows three
 * rows. tapRecorder finds the recorder's row, enters a password in the dialog and confirms. One
 * test checks that the right password joins the hotspot, opens MainActivity and remembers the
 * recorder; the other checks that a wrong password joins nothing.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.quameren.icdr.core.model.WifiWrapper;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Joining a recorder's hotspot from ConnectActivity, which opens when no recorder is known.
 */
@RunWith(PhoneRunner.class)
public class ConnectActivityTest {

    /** Another car's recorder, parked next to this one. */
    private static final String NEIGHBOUR = "carsmart-0B17";

    private Activity connect;
    private ListView list;

    @Before
    public void noRecorderKnown() throws Exception {
        AppStart.phoneAtHome();
        HostWifi.addAccessPoint(NEIGHBOUR, "neighbour1");
        // This recording is what the device tab later lists after joining.
        Recordings.onRecorder(AppStart.recorder(), Recordings.hoursAgo(0, 20, 0), 1, 1, 31.2, 121.4);
        AppStart.appRanBefore(false);
        Phone.launch(SplashActivity.class);
        connect = Phone.follow(10000);
        list = (ListView) connect.findViewById(R.id.wifi_connect_list);
        // the two recorders' hotspots, not the home network, and the footer
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        }, 10000));
    }

    private void tapRecorder(String password) {
        // The two hotspots can appear in either order, so the recorder's row is 0 or 1 and the
        // neighbour must take the other.
        int row = AppStart.DEVICE_SSID.equals(((WifiWrapper) list.getAdapter().getItem(0)).scanResult.SSID) ? 0 : 1;
        assertEquals(NEIGHBOUR, ((WifiWrapper) list.getAdapter().getItem(1 - row)).scanResult.SSID);
        // performItemClick needs the row's child view and its position.
        list.performItemClick(list.getChildAt(row), row, row);
        Phone.idle(500);
        // The latest dialog is the password dialog opened by the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_et)).setText(password);
        dialog.findViewById(R.id.connect_wifi_ok_btn).performClick();
    }

    @Test
    public void tappedRecorderIsJoinedRememberedAndListed() {
        tapRecorder(AppStart.DEVICE_PASSWORD);
        // Allows 20 seconds for joining and for MainActivity to open.
        MainActivity main = (MainActivity) Phone.follow(20000);
        assertEquals(AppStart.DEVICE_SSID, HostWifi.connectedSsid());
        // The joined recorder is kept as the old device for later launches.
        assertEquals(AppStart.DEVICE_SSID, MainApplication.getInstance().getOldDevice());
        // joined before the main screen opened, the recorder is found for the device tab
        main.findViewById(R.id.rb_remote_fragment).performClick();
        final RecyclerView sections = (RecyclerView) main.findViewById(R.id.remote_sticky_list);
        // Allows up to two minutes for the device tab to list one section from the recorder.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getAdapter().getItemCount() == 1;
            }
        }, 120000));
    }

    @Test
    public void wrongPasswordJoinsNothing() {
        tapRecorder("wrongpass1");
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "连接纷乘记录仪热点失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // After the failure toast, no hotspot is joined.
        assertNull(HostWifi.connectedSsid());
        // No screen opens within 2 seconds.
        assertNull(Phone.follow(2000));
        // The recorder is not remembered.
        assertFalse(AppStart.DEVICE_SSID.equals(MainApplication.getInstance().getOldDevice()));
    }
}
