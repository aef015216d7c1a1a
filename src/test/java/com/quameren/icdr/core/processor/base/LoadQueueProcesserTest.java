/*
 * Checks the download queue's lock timeout using two queues, each holding one item. The test waits
 * until both queues have called onLoad, takes up only one of them with activateLocker, and then
 * waits for the other to report cancel load. It asserts that at least 15 s passed, idles 5 s more
 * so a late callback would show, and compares the callback sequences and queue sizes. The
 * neglected queue ends empty after wait, load, cancel load, while the taken-up queue keeps its
 * item after wait, load.
 */
package com.quameren.icdr.core.processor.base;

import com.quameren.icdr.core.model.remote.DownloadWrapper;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.model.remote.TransferFileWrapper;
import com.quameren.icdr.core.processor.DownloadQueueProcesser;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The download queue's lock: a loaded item must be taken up (activateLocker) within 15 s.
 */
@RunWith(PhoneRunner.class)
public class LoadQueueProcesserTest {

    /** A queue with one file whose callbacks are written down. */
    private static DownloadQueueProcesser queue(final List<String> calls) {
        // Each queue writes into its own calls list, so the callback order of the two queues can
        // be checked separately.
        final DownloadQueueProcesser queue = new DownloadQueueProcesser(RuntimeEnvironment.getApplication());
        queue.setLoadQueueCallback(new LoadQueueProcesser.LoadQueueCallback<DownloadWrapper>() {
            @Override
            public void onLoad(DownloadWrapper downloadWrapper) {
                calls.add("load");
            }

            @Override
            public void onWait(DownloadWrapper downloadWrapper) {
                calls.add("wait");
            }

            @Override
            public void onCancelLoad(DownloadWrapper downloadWrapper) {
                calls.add("cancel load");
            }

            @Override
            public void onCancelWait(DownloadWrapper downloadWrapper) {
                calls.add("cancel wait");
            }
        });
        TransferFile transferFile = new TransferFile();
        transferFile.fileName = "20151018093000";
        DownloadWrapper item = new DownloadWrapper();
        item.remoteVPWrapper = new RemoteVPWrapper();
        item.remoteVPWrapper.transferFile = new TransferFileWrapper(transferFile);
        // The item is queued before start, which is why both sequences open with wait and then
        // load.
        queue.addToQueue(item);
        queue.start();
        return queue;
    }

    @Test
    public void loadNotTakenUpIsCancelledAfterTheTimeout() {
        final List<String> locked = new ArrayList<String>();
        final List<String> takenUp = new ArrayList<String>();
        DownloadQueueProcesser lockedQueue = queue(locked);
        DownloadQueueProcesser takenUpQueue = queue(takenUp);
        // The start time is taken before the loads, so the elapsed check below covers the whole
        // lock period.
        long start = System.currentTimeMillis();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return locked.contains("load") && takenUp.contains("load");
            }
        }, 10000));
        // the transfer of one of them starts
        takenUpQueue.activateLocker();
        // The 600 s bound only caps a hang; the cancel is expected once the 15 s lock expires.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return locked.contains("cancel load");
            }
        }, 600000));
        assertTrue(System.currentTimeMillis() - start >= 15000);
        // Five more idle seconds let any wrong late cancel on the taken-up queue show up in its
        // list.
        Phone.idle(5000);
        assertEquals("[wait, load, cancel load]", locked.toString());
        assertEquals(0, lockedQueue.getAll().size());
        assertEquals("[wait, load]", takenUp.toString());
        assertEquals(1, takenUpQueue.getAll().size());
        lockedQueue.onDestroy();
        takenUpQueue.onDestroy();
    }
}
