package com.quameren.icdr.start;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.activity.SplashActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * The start: runs the app as Android would, under Robolectric. The phone is at home on its own
 * Wi-Fi with the recorder's hotspot in range; the app is launched from the launcher, and each
 * screen it reaches is drawn to target/screens and named on the output. A second launch then
 * finds the remembered recorder.
 *
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dstart.log=true to see the app's log).
 */
@RunWith(PhoneRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static final String HOME_SSID = "HomeWiFi";
    public static final String HOME_PASSWORD = "home2015";
    public static final String DEVICE_SSID = "carsmart-7A21";
    public static final String DEVICE_PASSWORD = "icdr2015";

    @Test
    public void firstLaunch() {
        phoneAtHome();
        System.out.println("First launch:");
        Phone.snap(Phone.launch(SplashActivity.class), "01-splash");
        Activity guide = Phone.follow(10000);
        Phone.snap(guide, "02-guide");
        final Activity connect = passGuide(guide);
        final ListView list = (ListView) connect.findViewById(R.id.wifi_connect_list);
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        }, 10000);
        Phone.snap(connect, "03-connect");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Phone.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_et)).setText(DEVICE_PASSWORD);
        Phone.snap(dialog, "04-connect-password");
        dialog.findViewById(R.id.connect_wifi_ok_btn).performClick();

        Activity main = Phone.follow(20000);
        Phone.idle(2000);
        Phone.snap(main, "05-main-local");
        main.findViewById(R.id.rb_remote_fragment).performClick();
        Phone.idle(3000);
        Phone.snap(main, "06-main-device");
        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(1000);
        Phone.snap(main, "07-main-sliding-panel");
        Phone.closeAll();
    }

    /**
     * A later launch, in a new process of the app: the first run left the recorder's network saved
     * on the phone and the recorder remembered by the app.
     */
    @Test
    public void laterLaunch() {
        phoneAtHome();
        appRanBefore(true);

        System.out.println("Later launch:");
        Phone.launch(SplashActivity.class);
        Activity main = Phone.follow(10000);
        Phone.idle(3000);
        Phone.snap(main, "08-later-launch");
        Phone.closeAll();
    }

    /** Swipes the guide to its last page and taps its button; returns the screen that opens. */
    public static Activity passGuide(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Phone.idle(500);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        return Phone.follow(5000);
    }

    /**
     * The app ran on this phone before: its guide was seen, and when the recorder was joined then,
     * the phone saved its network and the app remembered it.
     */
    public static void appRanBefore(boolean recorderJoined) {
        MainApplication.getInstance().getAppFirst();
        if (recorderJoined) {
            HostWifi.saveNetwork(DEVICE_SSID, DEVICE_PASSWORD);
            MainApplication.getInstance().setOldDevice(DEVICE_SSID);
        }
    }

    /** At home on the phone's own Wi-Fi, with the recorder's hotspot in range. */
    public static void phoneAtHome() {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        HostWifi.addAccessPoint(HOME_SSID, HOME_PASSWORD);
        HostWifi.joinFromSettings(HOME_SSID, HOME_PASSWORD);
        HostWifi.addAccessPoint(DEVICE_SSID, DEVICE_PASSWORD);
    }
}
