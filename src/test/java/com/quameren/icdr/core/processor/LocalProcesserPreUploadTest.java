/*
 * Runs LocalProcesser.preUpload against local test servers. It checks the code reported through
 * onPreUploadChecked and what the check leaves in MainApplication. Setup starts the servers,
 * registers an account, puts three recordings on the phone and records an earlier upload of the
 * first. It then creates the processer and lists the local files. Each test starts a check and
 * waits for the first result through the preUpload helper, and After stops the servers.
 */
package com.quameren.icdr.core.processor;

import com.google.gson.Gson;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.model.user.UserInfo;
import com.quameren.icdr.core.provider.UserProvider;
import com.quameren.icdr.mobile.MainApplication;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the check before an upload reports: 5 when logged in and the server's records of the
 * local videos are known, 3 when the login answer cannot be read, 2 when the server cannot be
 * reached, -1 when the phone is offline even after one retry 10 s later.
 */
@RunWith(PhoneRunner.class)
public class LocalProcesserPreUploadTest {

    private static final String MOBILE = "13500135000";

    /**
     * Results are added by the listener and read by the wait condition, so the list is
     * synchronized.
     */
    private final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<VPFile> listed = new ArrayList<VPFile>();
    private LocalProcesser processer;

    @Before
    public void localVideosAndAnAccount() throws Exception {
        Servers.start();
        Servers.app().addAccount(MOBILE, "local_pw1");
        AppStart.phoneAtHome();
        Recordings.onPhone("20150606100000", 1, 1, 0, 0);
        Recordings.onPhone("20150606110000", 2, 1, 0, 0);
        Recordings.onPhone("20150606120000", 3, 0, 0, 0);
        // An earlier upload of the first video, for the insurer.
        new UserProvider().uploadVideoInfo("20150606100000", 1000, ".mp4", 320, 240, 0, 0, 0, 0, MOBILE, 2);
        processer = new LocalProcesser(RuntimeEnvironment.getApplication());
        processer.onCreate();
        processer.setLocalProcesserListener(new LocalProcesser.LocalProcesserListener() {
            public void onSectionListQueried(ArrayList<VPFile> vpFiles) {
                listed.addAll(vpFiles);
            }

            public void onAdd(VPFile vpFile) {
            }

            public void onSaveEdit(VPFile newVideo, boolean result) {
            }

            public void onSaveCapture(VPFile newVideo, boolean result) {
            }

            public void onRemove(VPFile vpFile) {
            }

            public void onPreUploadChecked(int checkResult) {
                results.add(checkResult);
            }
        });
        processer.queryVPs();
        // Waits up to 10 s for all three files to be listed. The wait's outcome is not asserted,
        // so a slow listing shows up only in the tests.
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed.size() == 3;
            }
        }, 10000);
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void readyWhenLoggedInAndRecordsKnown() {
        assertEquals(5, preUpload("local_pw1", 10000));
        assertEquals(Servers.app().customerId(MOBILE), MainApplication.getInstance().getUserInfo().getCustomerId());
        Map<String, Mp4File> known = MainApplication.getInstance().getServerVideos();
        // Only the uploaded video is known, keyed by file name plus suffix, with the content type
        // 2 it was uploaded with.
        assertEquals(Collections.singleton("20150606100000.mp4"), known.keySet());
        assertEquals(2, known.get("20150606100000.mp4").getContentType());
    }

    @Test
    public void unreadableLoginAnswerAsksForLogin() {
        // A password other than the registered one gives 3, and no user info is kept.
        assertEquals(3, preUpload("local_pw2", 10000));
        assertNull(MainApplication.getInstance().getUserInfo());
    }

    @Test
    public void unreadableRecordsAnswerIsNotReady() throws Exception {
        // Logs in directly through UserProvider, so user info is set without running a check.
        MainApplication.getInstance().setUserInfo(new Gson().fromJson(
                new UserProvider().login(MOBILE, "local_pw1", "imei"), UserInfo.class));
        // the server no longer knows the number: it answers 404 with a message
        processer.preUpload("13500135999", "local_pw1");
        // A null password only waits, since the check was started just above. It gives 4, and no
        // server video map is kept.
        assertEquals(4, preUpload(null, 10000));
        assertNull(MainApplication.getInstance().getServerVideos());
    }

    @Test
    public void unreachableServer() {
        Servers.stop();
        // With the servers stopped, the result is 2 within 20 s.
        assertEquals(2, preUpload("local_pw1", 20000));
    }

    @Test
    public void offlineIsRetriedOnceTenSecondsLater() {
        HostWifi.leaveFromSettings();
        processer.preUpload(MOBILE, "local_pw1");
        // At 9 s, still inside the 10 s before the retry, no result has arrived yet.
        Phone.idle(9000);
        assertTrue(results.isEmpty());
        HostWifi.joinFromSettings(AppStart.HOME_SSID, AppStart.HOME_PASSWORD);
        // Wifi is back before the retry, which then gives 5 without a new check being started.
        assertEquals(5, preUpload(null, 10000));

        results.clear();
        HostWifi.leaveFromSettings();
        assertEquals(-1, preUpload("local_pw1", 20000));
        Phone.idle(15000);
        // 15 s more add no result, so -1 is reported a single time.
        assertEquals(Collections.singletonList(-1), results);
    }

    /** Starts the check, unless password is null, and returns its result. */
    private int preUpload(String password, long millis) {
        // A null password skips starting a check, for tests that start it themselves.
        if (password != null) {
            processer.preUpload(MOBILE, password);
        }
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        }, millis));
        // Only the first result counts; any later ones stay in the list.
        return results.get(0);
    }
}
