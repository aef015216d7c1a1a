/*
 * Each test starts from phoneAtHome, launches SplashActivity and follows whatever screen opens
 * within 10 seconds. Without appRanBefore, the launch is treated as the first and goes to the
 * guide and then to connect. With appRanBefore(true) and the recorder in range it goes to main
 * with extras. With appRanBefore(false), or with the recorder's access point removed, it goes to
 * connect.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;

import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The three routes of a launch: SplashActivity checks the network and opens the next screen.
 */
@RunWith(PhoneRunner.class)
public class LaunchTest {

    @Before
    public void atHome() {
        AppStart.phoneAtHome();
    }

    @Test
    public void firstLaunchShowsTheGuideThenConnect() {
        Phone.launch(SplashActivity.class);
        Activity guide = Phone.follow(10000);
        assertTrue(guide instanceof GuideActivity);
        Activity next = AppStart.passGuide(guide);
        assertTrue(next instanceof ConnectActivity);
        // The guide finishes itself as it hands on to connect.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void knownRecorderInRangeOpensMain() {
        AppStart.appRanBefore(true);
        Phone.launch(SplashActivity.class);
        Activity next = Phone.follow(10000);
        assertTrue(next instanceof MainActivity);
        // Main is told that an access point exists and which network the phone is on, here the
        // home network.
        assertTrue(next.getIntent().getBooleanExtra("ApExists", false));
        assertEquals(AppStart.HOME_SSID, next.getIntent().getStringExtra("CurrentSSID"));
    }

    @Test
    public void noRecorderKnownOrInRangeOpensConnect() {
        AppStart.appRanBefore(false);
        Phone.launch(SplashActivity.class);
        assertTrue(Phone.follow(10000) instanceof ConnectActivity);
        // Closing everything between the two launches lets follow pick up only the second launch's
        // screen.
        Phone.closeAll();

        AppStart.appRanBefore(true);
        // The recorder is known but out of range, which also leads to connect.
        HostWifi.removeAccessPoint(AppStart.DEVICE_SSID);
        Phone.launch(SplashActivity.class);
        assertTrue(Phone.follow(10000) instanceof ConnectActivity);
    }
}
