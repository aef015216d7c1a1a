/*
 * Drives UploadProcesser against the test servers. Setup starts them, registers an account and
 * logs in, so the app holds a user for the upload. Each test writes random bytes to the
 * recording's storage path, throttles the FTP host, starts the upload and waits for the first
 * progress report. It then disturbs the transfer, either by cancelling it or by moving Wi-Fi and
 * stopping the app server, and checks which result code ends the upload. The listener appends
 * percentages and stop results to the two lists, which the waits poll.
 */
package com.quameren.icdr.core.processor;

import com.google.gson.Gson;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.local.UploadWrapper;
import com.quameren.icdr.core.model.user.UserInfo;
import com.quameren.icdr.core.provider.UserProvider;
import com.quameren.icdr.mobile.MainApplication;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.HostWifi;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;
import com.quameren.icdr.start.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Cancelling an upload while the video goes to the FTP host.
 */
@RunWith(PhoneRunner.class)
public class UploadProcesserTest {

    private static final String MOBILE = "13400134000";

    /**
     * Percentages are kept in arrival order, so the last one added is the latest progress seen
     * before the stop.
     */
    private final List<Integer> progress = new ArrayList<Integer>();
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void loggedIn() throws Exception {
        Servers.start();
        Servers.app().addAccount(MOBILE, "cancel_1");
        AppStart.phoneAtHome();
        MainApplication.getInstance().setUserAccount(MOBILE, "cancel_1");
        // The login reply is parsed as JSON into UserInfo, so the app holds the user the server
        // just registered.
        MainApplication.getInstance().setUserInfo(new Gson().fromJson(
                new UserProvider().login(MOBILE, "cancel_1", "imei"), UserInfo.class));
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void cancelledUploadLeavesNothingOnTheHost() throws Exception {
        VPFile video = Recordings.onPhone("20150607080000", 1, 1, 0, 0);
        // A long recording: 16 MB, which the FTP host takes at 1 MB a second.
        UploadProcesser uploads = uploadUnderWay(video, 16 << 20, 7);
        // About 16 s of transfer remain after the first progress report, so a cancel sent at once
        // reaches the upload mid-way.
        uploads.cancelUpload(video.getFid());
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        }, 120000));

        assertEquals(UploadProcesser.UPLOAD_ERROR_CANCEL, (int) results.get(0));
        // A last percentage under 100 shows the transfer stopped before it finished.
        assertTrue(progress.get(progress.size() - 1) < 100);
        // After a cancel, neither a partial file in this customer's upload folder nor a record on
        // the app server may be left behind.
        File uploaded = new File(Servers.uploads(Servers.app().customerId(MOBILE)), "20150607080000.mp4");
        assertFalse(uploaded.exists());
        assertTrue(Servers.app().records(MOBILE).isEmpty());
    }

    @Test
    public void failureAfterMovingToAnotherWifiIsANetworkChange() throws Exception {
        VPFile video = Recordings.onPhone("20150607090000", 1, 1, 0, 0);
        // 4 << 20 is 4 MB, about 4 s at the throttled rate, so the network switch below happens
        // while bytes are still moving.
        uploadUnderWay(video, 4 << 20, 9);
        // on the way the phone moves to a café's Wi-Fi, from where the app server can't be reached
        HostWifi.addAccessPoint("Cafe", "cafe_2015");
        HostWifi.joinFromSettings("Cafe", "cafe_2015");
        // With the phone on the new network and the app server down, the assertion below expects
        // the net-changed code rather than cancel or another error.
        Servers.app().stop();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        }, 120000));

        assertEquals(UploadProcesser.UPLOAD_ERROR_NET_CHANGED, (int) results.get(0));
    }

    /**
     * Gives the recording the given number of random bytes and uploads it to the FTP host, which
     * takes 1 MB a second; returns once the upload reports progress.
     */
    private UploadProcesser uploadUnderWay(VPFile video, int size, long seed) throws Exception {
        byte[] bytes = new byte[size];
        // A fixed seed per test gives the same bytes on every run.
        new Random(seed).nextBytes(bytes);
        FileOutputStream out = new FileOutputStream(StorageCache.getInstance().getPath(video));
        out.write(bytes);
        out.close();
        // Throttling the FTP host to 1 << 20 bytes a second makes uploads last long enough to be
        // interrupted.
        Servers.slowFtp(1 << 20);

        UploadProcesser uploads = new UploadProcesser(RuntimeEnvironment.getApplication());
        uploads.setOnUpLoadProgressListener(new UploadProcesser.OnUpLoadProgressListener() {
            public void onUploadStart(UploadWrapper info) {
            }

            public void onUploadProgress(UploadWrapper info, int percent) {
                progress.add(percent);
            }

            public void onUploadStop(UploadWrapper info, int result) {
                results.add(result);
            }
        });
        UploadWrapper item = new UploadWrapper();
        item.vpFile = video;
        item.syncOpts = 1;
        item.uploadToFtp = true;
        uploads.uploadVideo(item);
        // Returning only after the first progress report means the caller's disturbance always
        // hits a transfer already under way; the 20 s bound fails the test if it never starts.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isEmpty();
            }
        }, 20000));
        return uploads;
    }
}
