/*
 * Checks that cancelling an upgrade right after starting it ends with ERROR_CANCEL. The test
 * writes a firmware file and opens a loopback socket. It gives the processer a worker looper that
 * a latch keeps busy, so upgrade and cancelUpgrade both run before the worker is released.
 */
package com.quameren.icdr.core.processor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pushing the recorder's firmware from the phone.
 */
@RunWith(PhoneRunner.class)
public class UpgradeDeviceProcesserTest {

    /**
     * Results are added through the listener and read by the waiting check, so the list is
     * copy-on-write.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<Integer>();

    @Test
    public void cancelRightAfterStartingEndsTheUpgrade() throws Exception {
        // Writes 300000 zero bytes to the app's private file iCDR_Device.apk, so a file of that
        // name exists for the upgrade.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("iCDR_Device.apk", 0);
        out.write(new byte[300000]);
        out.close();
        // the recorder's firmware socket, which takes the connection but never answers
        ServerSocket firmware = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            // the processor's worker, held until the cancel is made, as when it is still busy
            final HandlerThread worker = new HandlerThread("UpgradeDeviceProcesser");
            worker.start();
            final CountDownLatch held = new CountDownLatch(1);
            // The first message on the worker blocks on the latch, so any later message queues
            // behind it.
            new Handler(worker.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        held.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            UpgradeDeviceProcesser upgrades = new UpgradeDeviceProcesser(RuntimeEnvironment.getApplication()) {
                // Overriding getLooper runs the processer's work on the held worker.
                @Override
                protected Looper getLooper() {
                    return worker.getLooper();
                }
            };
            upgrades.setOnUpgradeDeviceListener(new UpgradeDeviceProcesser.UpgradeDeviceListener() {
                public void onUpgradeDeviceStart() {
                }

                public void onUpgradeDeviceProgress(int progress) {
                }

                public void onUpgradeDeviceResult(int result) {
                    results.add(result);
                }
            });
            upgrades.upgrade("127.0.0.1", firmware.getLocalPort());
            upgrades.cancelUpgrade();
            // The worker is released only after the cancel, which sets the order this test needs.
            held.countDown();
            assertTrue(Phone.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !results.isEmpty();
                }
            }, 10000));
            // The first result reported, not any later one, must be the cancel code.
            assertEquals(UpgradeDeviceProcesser.ERROR_CANCEL, (int) results.get(0));
        } finally {
            // Closing in finally frees the port even when an assertion fails.
            firmware.close();
        }
    }
}
