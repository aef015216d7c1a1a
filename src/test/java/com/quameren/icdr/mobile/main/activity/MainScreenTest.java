/*
 * Tests the main screen's sliding panel items, the how-to-connect link, opening help, and the
 * double-back exit. Before each test, openMain puts the phone at home with the app marked as run
 * before, launches SplashActivity, and keeps the MainActivity it leads to in main. offline() takes
 * the app off the network by stopping the recorder, waiting for two more toasts and then leaving
 * Wi-Fi. Tests that need this state call it first.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's sliding panel and its exit.
 */
@RunWith(PhoneRunner.class)
public class MainScreenTest {

    /**
     * Set anew by openMain before every test.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        AppStart.phoneAtHome();
        AppStart.appRanBefore(true);
        Phone.launch(SplashActivity.class);
        // The cast fails the test if the splash screen leads anywhere other than MainActivity.
        main = (MainActivity) Phone.follow(10000);
        Phone.idle(1000);
    }

    @Test
    public void aboutShowsTheVersionName() {
        main.findViewById(R.id.sliding_connect_about).performClick();
        Activity about = Phone.follow(2000);
        assertTrue(about instanceof AboutActivity);
        TextView version = (TextView) about.findViewById(R.id.about_version);
        // Only the end of the text is checked, so any label in front of the version is accepted.
        assertTrue(version.getText().toString().endsWith("1.0.0"));
    }

    /**
     * Offline: the recorder, which the app would join again, is switched off; once the app has
     * said twice that it is reconnecting (as it starts and as its attempt is under way), the
     * phone is taken off Wi-Fi in the settings.
     */
    private static void offline() {
        // The count is taken before the recorder stops, so the wait below counts only toasts shown
        // after that.
        final int toasts = ShadowToast.shownToastCount();
        AppStart.recorder().stop();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses at least rather than equal, so any extra toast does not make the wait fail.
                return ShadowToast.shownToastCount() >= toasts + 2;
            }
        }, 10000));
        HostWifi.leaveFromSettings();
        Phone.idle(500);
    }

    @Test
    public void howToConnectIsOfferedAwayFromTheRecorder() {
        View link = main.findViewById(R.id.how_to_connect_device);
        // While the phone is online, the link is hidden.
        assertEquals(View.GONE, link.getVisibility());
        offline();
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Activity howTo = Phone.follow(2000);
        assertTrue(howTo instanceof HowToConnectActivity);
        howTo.findViewById(R.id.how_to_connect_device_back_btn).performClick();
        assertTrue(howTo.isFinishing());
    }

    @Test
    public void helpOpensOnlyWhenOnline() {
        offline();
        main.findViewById(R.id.sliding_connect_user_guide).performClick();
        Phone.idle(500);
        // Tapping help while offline starts no activity and shows a toast instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());

        // Rejoining the home network makes a second tap on the same item open HelpActivity.
        HostWifi.joinFromSettings(AppStart.HOME_SSID, AppStart.HOME_PASSWORD);
        Phone.idle(500);
        main.findViewById(R.id.sliding_connect_user_guide).performClick();
        assertTrue(Phone.follow(2000) instanceof HelpActivity);
    }

    @Test
    public void doubleBackExitsEveryScreen() {
        // Offline, the local tab links to ConnectActivity, which opens a new main screen on top.
        offline();
        View netNotAvailable = main.findViewById(R.id.net_not_available);
        assertEquals(View.VISIBLE, netNotAvailable.getVisibility());
        netNotAvailable.performClick();
        Activity connect = Phone.follow(2000);
        // A recorder is made available. The first recorder listed on the connect screen is tapped,
        // and the new MainActivity is followed with a longer 20000 limit.
        AppStart.recorderInCar();
        ListView list = AppStart.recordersListed(connect);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MainActivity top = (MainActivity) Phone.follow(20000);

        // The first back press only shows a toast; the top screen stays open.
        pressBack(top);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(top.isFinishing());
        pressBack(top);
        Phone.current();
        // After the second press, both the top screen and the main screen under it are finishing,
        // so the exit closes the whole stack.
        assertTrue(top.isFinishing());
        assertTrue(main.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are dispatched, which makes one full key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
