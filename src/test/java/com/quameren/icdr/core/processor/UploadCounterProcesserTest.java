/*
 * Checks that a recording left on the upload counter gets retried and then dropped. The callback
 * writes down each retry count and each file that ends, and the test polls until an end is
 * reported. It then asserts that the counts ran 1 to 4, that the same file ended exactly once, and
 * that the counter's cache was emptied.
 */
package com.quameren.icdr.core.processor;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.start.AppStart;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A file left on the upload counter is retried every 10 s and given up after its fourth retry.
 */
@RunWith(PhoneRunner.class)
public class UploadCounterProcesserTest {

    /**
     * The callbacks append to these lists while the waitFor poll reads them, so copy-on-write
     * lists let both go on without locking.
     */
    private final List<Integer> retries = new CopyOnWriteArrayList<Integer>();
    private final List<VPFile> ended = new CopyOnWriteArrayList<VPFile>();

    @Test
    public void givesUpAfterTheFourthRetry() throws Exception {
        AppStart.phoneAtHome();
        VPFile video = Recordings.onPhone("20150609100000", 1, 1, 0, 0);
        UploadCounterProcesser counter = new UploadCounterProcesser(RuntimeEnvironment.getApplication());
        counter.setProtectCounterCallback(new UploadCounterProcesser.ProtectCounterCallback() {
            public void onRetryProtect(VPFile vpFile, int count) {
                retries.add(count);
            }

            public void onRetryEnd(VPFile vpFile) {
                ended.add(vpFile);
            }
        });
        counter.addToTimeOutCounter(video);
        // The 70 s bound leaves room for four retries 10 s apart and then the end, with margin for
        // a slow run.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ended.isEmpty();
            }
        }, 70000));
        assertEquals(Arrays.asList(1, 2, 3, 4), retries);
        assertEquals(Arrays.asList(video), ended);
        assertTrue(counter.getCache().isEmpty());
    }
}
