/*
 * Checks that UserProcesser keeps answering server-side video queries after one is rejected. Setup
 * starts the servers and registers one account. The test stores a video record for that account,
 * then queries once with an unknown number and once with the real one, collecting both answers in
 * arrival order through onServerVideosQueried.
 */
package com.quameren.icdr.core.processor;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.user.Mp4File;
import com.quameren.icdr.core.provider.UserProvider;
import com.quameren.icdr.start.AppStart;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Which of the phone's videos the app server holds records of.
 */
@RunWith(PhoneRunner.class)
public class UserProcesserTest {

    private static final String MOBILE = "13600136000";

    /**
     * The list is synchronized because answers are appended by the callback while the test thread
     * polls its size.
     */
    private final List<HashMap<String, Mp4File>> answers =
            Collections.synchronizedList(new ArrayList<HashMap<String, Mp4File>>());

    @Before
    public void anAccount() {
        Servers.start();
        Servers.app().addAccount(MOBILE, "user_pw1");
        AppStart.phoneAtHome();
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void rejectedQueryDoesNotStopTheNext() throws Exception {
        ArrayList<VPFile> videos = new ArrayList<VPFile>();
        videos.add(Recordings.onPhone("20150608090000", 1, 1, 0, 0));
        // This stores a server-side record for 20150608090000 under the account, so the second
        // query has something to find.
        new UserProvider().uploadVideoInfo("20150608090000", 1000, ".mp4", 320, 240, 0, 0, 0, 0, MOBILE, 1);
        UserProcesser processer = new UserProcesser(RuntimeEnvironment.getApplication());
        // Only onServerVideosQueried matters here; the other callbacks are left empty.
        processer.setUserCallback(new UserProcesser.UserCallback() {
            public void onLogin(boolean success, String msg) {
            }

            public void onRegisterForCode(boolean success, String msg) {
            }

            public void onReset(boolean success, String msg) {
            }

            public void onFeedback(boolean success, String msg) {
            }

            public void onResetForCode(boolean success, String msg) {
            }

            public void onRegister(boolean success, String msg) {
            }

            public void onServerVideosQueried(HashMap<String, Mp4File> queriedVideos) {
                answers.add(queriedVideos);
            }
        });

        // a number the server does not know: it answers 404 with a message
        processer.queriedServerSide(videos, "13600136999");
        // This query is sent straight after the rejected one. If the failure stopped the
        // processer, no second answer would come and the wait below would time out.
        processer.queriedServerSide(videos, MOBILE);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() == 2;
            }
        }, 10000));
        // The rejected query still yields an answer, as an empty map. The accepted one is keyed by
        // the file name with its .mp4 suffix.
        assertTrue(answers.get(0).isEmpty());
        assertEquals(Collections.singleton("20150608090000.mp4"), answers.get(1).keySet());
    }
}
