package com.quameren.icdr.core.processor;

import com.quameren.icdr.core.model.remote.DownloadWrapper;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * AJProcesser's listing against the recorder: hours the newest first, and loading more going on
 * from the oldest hour listed so far.
 */
@RunWith(PhoneRunner.class)
public class AJProcesserTest {

    private final List<String> hours = new ArrayList<String>();

    @Test
    public void loadMoreGoesOnFromTheOldestHourListed() throws Exception {
        AppStart.phoneAtHome();
        List<String> expected = new ArrayList<String>();
        // a photo an hour for seven hours
        for (int hoursAgo = 0; hoursAgo < 7; hoursAgo++) {
            String name = Recordings.hoursAgo(hoursAgo, 15, 0);
            Recordings.onRecorder(AppStart.recorder(), name, 3, 0, 31.2, 121.4);
            expected.add(name.substring(0, 10));
        }
        AJProcesser ajProcesser = new AJProcesser(RuntimeEnvironment.getApplication());
        ajProcesser.onCreate();
        ajProcesser.setAjCallback(new Listing());
        ajProcesser.reconnect();
        waitForHours(2);
        ajProcesser.loadMore();
        waitForHours(4);
        ajProcesser.loadMore();
        waitForHours(6);
        Phone.idle(1000);
        assertEquals(expected.subList(0, 6), hours);
        ajProcesser.onDestroy();
    }

    private void waitForHours(final int count) {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hours.size() == count;
            }
        }, 120000));
    }

    /** Writes down each hour listed, newest first. */
    private class Listing implements AJProcesser.AJCallback {

        @Override
        public void onSectionUpdate(String time, List<RemoteVPWrapper> infoList) {
            if (!hours.contains(time)) {
                hours.add(time);
                Collections.sort(hours, Collections.reverseOrder());
            }
        }

        @Override
        public void onQueryStart(int action) {
        }

        @Override
        public void onQueryFinished() {
        }

        @Override
        public void onProtectedPhotoQueried(RemoteVPWrapper remoteVPWrapper) {
        }

        @Override
        public void onTransferFile(DownloadWrapper downloadWrapper) {
        }

        @Override
        public void onAppVersion(String versionCode, String versionName) {
        }

        @Override
        public void onUpdateAppTransfer(String ip, int port) {
        }

        @Override
        public void onChangeWifiPwd(String pwd, boolean succeed) {
        }

        @Override
        public void onProtected(int fid, int state) {
        }

        @Override
        public void onRestart() {
        }

        @Override
        public void onConnectFailed() {
        }
    }
}
