/*
 * Tests for uploading a recording from the local tab, run against local servers that are started
 * before each test and stopped after it. Each test registers itself on the default EventBus once
 * the main screen is up, so onEvent records every later LocalDataStatusChangeEvent in shown. The
 * tests then check the toasts, the bytes that reached the upload folder, the app server's stored
 * records, and its request log.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.event.LocalDataStatusChangeEvent;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.mobile.main.activity.SplashActivity;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;
import com.quameren.icdr.start.Servers;
import com.quameren.icdr.start.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Uploading a recording from the local tab for reporting: the video goes to the FTP host, its
 * record to the app server, and the row shows the progress.
 */
@RunWith(PhoneRunner.class)
public class UploadTest {

    /**
     * One account number serves as the server account, the app's stored login, and the key for
     * looking up the server's records.
     */
    private static final String MOBILE = "13700001111";

    /** The upload states the local tab showed, in order, as "STATE progress". */
    private final List<String> shown = new ArrayList<String>();

    /**
     * Registers the account on the app server and gives the app the same credentials; the fourth
     * test overrides the password with a stale one.
     */
    @Before
    public void accountKept() {
        Servers.start();
        Servers.app().addAccount(MOBILE, "video_2015");
        MainApplication.getInstance().setUserAccount(MOBILE, "video_2015");
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void videoIsSentOnceAndItsRecordKeepsBothTargets() throws Exception {
        VPFile video = Recordings.onPhone("20150604093000", 1, 2, 31.23, 121.47);
        Activity main = UserSteps.mainWithRecorderAway();
        // Registering only after the main screen opens means shown holds just the states from the
        // upload steps that follow.
        EventBus.getDefault().register(this);

        UserSteps.askUpload(main, 0, true, false);
        assertTrue(UserSteps.toastShown("20150604093000.mp4上传成功", 30000));
        // The server keeps uploads in a folder named by the account's customer id.
        File sent = new File(Servers.uploads(Servers.app().customerId(MOBILE)), "20150604093000.mp4");
        // Compares the phone's stored file with the received copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(StorageCache.getInstance().getPath(video)).toPath()),
                Files.readAllBytes(sent.toPath()));
        assertTrue(shown.contains("UPLOADING 100"));
        // After reaching UPLOADING 100, the row's last reported state must be COMMON 0.
        assertEquals("COMMON 0", shown.get(shown.size() - 1));
        JsonObject record = Servers.app().records(MOBILE).get("20150604093000.mp4");
        assertEquals(1, record.get("contentType").getAsLong());
        assertEquals(31.23, record.get("latitude").getAsDouble(), 1e-9);
        // The record's size must equal the length of the file actually received.
        assertEquals(sent.length(), record.get("mp4FileSize").getAsLong());

        // The server has it now: asked again for the insurer, only the record changes.
        assertTrue(sent.delete());
        // Clears earlier toasts so the wait below cannot match the first upload's success message.
        ShadowToast.reset();
        UserSteps.askUpload(main, 0, false, true);
        assertTrue(UserSteps.toastShown("20150604093000.mp4上传成功", 30000));
        // The deleted copy stays absent, which shows the video was not sent a second time.
        assertFalse(sent.exists());
        // The same record's contentType goes from 1 to 3 under the other upload flags.
        assertEquals(3, Servers.app().records(MOBILE).get("20150604093000.mp4").get("contentType").getAsLong());
    }

    @Test
    public void failedUploadIsTriedThreeTimes() throws Exception {
        Recordings.onPhone("20150605170000", 2, 1, 0, 0);
        Activity main = UserSteps.mainWithRecorderAway();
        EventBus.getDefault().register(this);
        // With the FTP host stopped, every attempt fails.
        Servers.ftp().stop();

        UserSteps.askUpload(main, 0, true, true);
        assertTrue(UserSteps.toastShown("20150605170000.mp4上传失败", 60000));
        int attempts = 0;
        for (String state : shown) {
            // Each attempt reports UPLOADING 0 when it starts, so counting those states counts the
            // attempts.
            attempts += state.equals("UPLOADING 0") ? 1 : 0;
        }
        assertEquals(3, attempts);
        // A video that never arrives leaves the app server with no record.
        assertTrue(Servers.app().records(MOBILE).isEmpty());
    }

    @Test
    public void onTheRecordersNetworkTheUploadWaitsForHome() throws Exception {
        Recordings.onPhone("20150604093000", 1, 2, 31.23, 121.47);
        AppStart.phoneAtHome();
        AppStart.appRanBefore(true);
        Phone.launch(SplashActivity.class);
        Activity main = Phone.follow(10000);
        Phone.idle(5000);
        // After launch, the phone sits on the recorder's hotspot rather than the home network.
        assertEquals(AppStart.DEVICE_SSID, HostWifi.connectedSsid());

        UserSteps.askUpload(main, 0, true, false);
        assertTrue(UserSteps.toastShown("20150604093000.mp4上传成功", 60000));
        // The upload only succeeds once the phone is back on the home network.
        assertEquals(AppStart.HOME_SSID, HostWifi.connectedSsid());
        assertTrue(new File(Servers.uploads(Servers.app().customerId(MOBILE)), "20150604093000.mp4").exists());
    }

    @Test
    public void aSecondConfirmBeforeTheCheckAnswersStartsNoSecondCheck() throws Exception {
        VPFile first = Recordings.onPhone("20150604093000", 1, 2, 31.23, 121.47);
        VPFile second = Recordings.onPhone("20150604094000", 1, 2, 31.23, 121.47);
        // The password was changed on another phone, so the check's login fails.
        MainApplication.getInstance().setUserAccount(MOBILE, "video_2014");
        // Calls onUploadConfirm twice in a row, so the second call arrives before the first
        // check's login has answered.
        LocalFragment local = ((MainActivity) UserSteps.mainWithRecorderAway()).getLocalFragment();

        local.onUploadConfirm(true, false, new ArrayList<VPFile>(Arrays.asList(first)));
        local.onUploadConfirm(true, false, new ArrayList<VPFile>(Arrays.asList(second)));
        // Waits for the first login request, then idles two seconds so that any second request
        // would have time to appear before the count is checked.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logins() > 0;
            }
        }, 10000));
        Phone.idle(2000);
        assertEquals(1, logins());
    }

    /**
     * Counts the app server's logged requests whose path ends in /user/login.
     */
    private static int logins() {
        int logins = 0;
        for (String request : Servers.app().requests()) {
            logins += request.endsWith("/user/login") ? 1 : 0;
        }
        return logins;
    }

    /**
     * EventBus calls this method by its name for each LocalDataStatusChangeEvent posted while the
     * test is registered.
     */
    public void onEvent(LocalDataStatusChangeEvent event) {
        shown.add(event.status.uploadState + " " + event.status.progress);
    }
}
