/*
 * Tests the app and device upgrade flows against local upgrade servers that Servers starts before
 * each test and stops after it. Servers.apk publishes a package name, version and size and returns
 * the served file. Tests then drive the app through UserSteps with the recorder away. They check
 * the install intent, the file written to the app's files directory, the stored upgrade version or
 * the toast shown.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Servers;
import com.quameren.icdr.start.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New versions from the upgrade server: the phone app's, asked for from the sliding panel, and
 * the device's, fetched when the phone joins an ordinary Wi-Fi.
 */
@RunWith(PhoneRunner.class)
public class UpgradeTest {

    @Before
    public void startServers() {
        Servers.start();
    }

    @After
    public void stopServers() {
        // Runs after each test, including the one that stops the server itself.
        Servers.stop();
    }

    @Test
    public void newerAppIsDownloadedAndInstalled() throws Exception {
        // Two versions are published; the offer must be for the newer 1.1.0, whose file is kept
        // for the byte check.
        Servers.apk("iCDR_Mobile", "1.0.0", 2000);
        File apk = Servers.apk("iCDR_Mobile", "1.1.0", 300000);
        Activity main = UserSteps.mainWithRecorderAway();
        main.findViewById(R.id.sliding_connect_check_version).performClick();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The offer is a dialog fragment found by its tag on the current activity.
                return UserSteps.dialog(Phone.current(), "UpgradeDialogFragment") != null;
            }
        }, 10000));
        Dialog offer = UserSteps.dialog(main, "UpgradeDialogFragment");
        offer.findViewById(R.id.upgrade_ok_btn).performClick();

        // A one-element array lets the anonymous Callable hand the started intent back out.
        final Intent[] install = new Intent[1];
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept the first
                // time it is non-null.
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        }, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // A VIEW intent with the package-archive MIME type is what hands the file to the system
        // installer.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File downloaded = new File(install[0].getData().getPath());
        // The download lands in the app's files directory as iCDR_Mobile.apk.
        assertEquals(main.getFileStreamPath("iCDR_Mobile.apk"), downloaded);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void joiningOrdinaryWifiFetchesNewerDeviceApp() throws Exception {
        Servers.apk("iCDR_Device", "1.0.0", 2000);
        File apk = Servers.apk("iCDR_Device", "1.2.0", 200000);
        // The device tab keeps the version the recorder reported.
        MainApplication.getInstance().setDeviceVersion("3", "V1.0.0");
        final Activity main = UserSteps.mainWithRecorderAway();
        // Leaving and rejoining from settings puts the phone on the home network, the ordinary
        // Wi-Fi this test is about.
        HostWifi.leaveFromSettings();
        Phone.idle(500);
        HostWifi.joinFromSettings(AppStart.HOME_SSID, AppStart.HOME_PASSWORD);
        // Polls on the length because the file can exist while still being written; an equal size
        // is taken as done, and the bytes are compared after.
        final long size = apk.length();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getFileStreamPath("iCDR_Device.apk").length() == size;
            }
        }, 20000));
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(main.getFileStreamPath("iCDR_Device.apk").toPath()));
        // The fetched version is stored as the upgrade version, the same setting
        // RemoteFragmentTest sets before a firmware push.
        assertEquals("1.2.0", MainApplication.getInstance().getUpgradeVersion());
    }

    @Test
    public void versionAnswerIsReadFromFoundNewer() throws Exception {
        // Only 1.0.0 is published, and the check answers with the no-upgrade toast.
        Servers.apk("iCDR_Mobile", "1.0.0", 2000);
        Activity main = UserSteps.mainWithRecorderAway();
        main.findViewById(R.id.sliding_connect_check_version).performClick();
        assertTrue(UserSteps.toastShown("当前版本为最新版本，无需升级", 10000));

        // With the server gone the answer is the error's text, which has no found_newer.
        Servers.stop();
        // The second check cannot reach the server and must show the network-error toast within 20
        // s.
        main.findViewById(R.id.sliding_connect_check_version).performClick();
        assertTrue(UserSteps.toastShown("网络不给力，请稍后再试", 20000));
    }
}
