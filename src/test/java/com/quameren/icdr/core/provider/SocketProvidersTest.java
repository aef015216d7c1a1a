/*
 * Plays the device's end of the app's download and upgrade sockets on a loopback server socket.
 * Each test builds a provider, connects it to the server's port and accepts that connection. It
 * then writes frames the app must read, or reads the frames the app sent, through DataInputStream
 * and DataOutputStream, which are big-endian. Helpers send bytes late to split a frame, check that
 * a read fails at once when the device closes, and check that disconnect ends a blocked read. Each
 * provider needs its own accept, so tests that use both providers close the first device socket
 * before building the second.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.provider.exception.SocketReadHeaderException;
import com.quameren.icdr.core.provider.exception.SocketReadResultException;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The device's two sockets, framed as the device frames them (big-endian, the length counting
 * the id and the payload), with this test as the device's end.
 */
@RunWith(PhoneRunner.class)
public class SocketProvidersTest {

    private ServerSocket server;
    private Socket device;
    private DataInputStream fromApp;
    private DataOutputStream toApp;

    @Before
    public void listen() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void close() throws Exception {
        // Device is still null if a test failed before accepting, and then only the server is
        // closed.
        if (device != null) {
            device.close();
        }
        server.close();
    }

    /**
     * Must run after the provider's connect, since accept blocks until that connection is waiting.
     */
    private void accept() throws Exception {
        device = server.accept();
        fromApp = new DataInputStream(device.getInputStream());
        toApp = new DataOutputStream(device.getOutputStream());
    }

    private DownloadSocketProvider download() throws Exception {
        DownloadSocketProvider provider = new DownloadSocketProvider();
        provider.setOnSocketListener(new DownloadSocketProvider.NewSocketListener() {
            @Override
            public void onFileReceiveProgress(long progess) {
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
        // Connect can return true before accept runs, because the handshake completes into the
        // server's backlog.
        assertTrue(provider.connect("127.0.0.1", server.getLocalPort()));
        accept();
        return provider;
    }

    @Test
    public void downloadFramesStartHeaderBodyAndResult() throws Exception {
        DownloadSocketProvider provider = download();
        provider.doSendStart(42);
        // Start frame: the length 6 counts the 2-byte id 6001 and the 4-byte file id 42, but not
        // the length short itself.
        assertEquals(6, fromApp.readShort());
        assertEquals(6001, fromApp.readShort());
        assertEquals(42, fromApp.readInt());

        byte[] body = "recorded bytes".getBytes("UTF-8");
        // Header frame: length 14 is the 2-byte id 6002, the 4-byte id 42 and the 8-byte body
        // size.
        toApp.writeShort(14);
        toApp.writeShort(6002);
        toApp.writeInt(42);
        toApp.writeLong(body.length);
        toApp.write(body);
        toApp.flush();
        // doReadHeader returns the body size from the header, here the 14 bytes of "recorded
        // bytes", which happens to equal the frame length.
        assertEquals(body.length, provider.doReadHeader());
        File file = File.createTempFile("download", ".mp4");
        // readFile copies that many bytes into the file, and the bytes are compared one for one
        // below.
        assertTrue(provider.readFile(body.length, file));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        provider.doSendResult(42, true);
        provider.doSendResult(42, false);
        // Result frame: length 8 is id 6003 (2 bytes), id 42 (4 bytes) and a status short (2
        // bytes). True is sent as status 1 and false as 2, in call order.
        for (int status = 1; status <= 2; status++) {
            assertEquals(8, fromApp.readShort());
            assertEquals(6003, fromApp.readShort());
            assertEquals(42, fromApp.readInt());
            assertEquals(status, fromApp.readShort());
        }
        provider.disconnect();
    }

    @Test
    public void downloadRefusesOtherIdsAndShortBodies() throws Exception {
        DownloadSocketProvider provider = download();
        toApp.writeShort(14);
        toApp.writeShort(6005);
        toApp.writeInt(42);
        toApp.writeLong(10);
        toApp.flush();
        // A frame of the right shape but with id 6005 instead of 6002 makes doReadHeader return
        // -1.
        assertEquals(-1, provider.doReadHeader());

        // Only 4 of the 10 announced bytes arrive before the device ends its output, so readFile
        // hits end of stream early and returns false.
        toApp.write(new byte[4]);
        device.shutdownOutput();
        assertFalse(provider.readFile(10, File.createTempFile("download", ".mp4")));
        provider.disconnect();
    }

    @Test
    public void downloadReadsAHeaderThatArrivesInPieces() throws Exception {
        DownloadSocketProvider provider = download();
        toApp.writeShort(14);
        toApp.writeShort(6002);
        toApp.writeInt(42);
        // The first 8 header bytes go at once and the 8-byte size 10 follows 300 ms later, so
        // doReadHeader must keep reading until the header is complete.
        toApp.flush();
        later(new byte[]{0, 0, 0, 0, 0, 0, 0, 10});
        assertEquals(10, provider.doReadHeader());
        provider.disconnect();
    }

    /** Sends the bytes a moment after the app has started reading. */
    private void later(final byte[] bytes) {
        // A separate thread lets the caller start its blocking read; the 300 ms sleep makes the
        // bytes arrive after that read has begun.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    toApp.write(bytes);
                    toApp.flush();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    @Test
    public void bothSocketsFailWhenTheDeviceClosesBeforeAnswering() throws Exception {
        final DownloadSocketProvider download = download();
        // Ending the device's output without sending any bytes gives the provider end of stream at
        // once.
        device.shutdownOutput();
        // Each provider must turn that end of stream into its own exception type, rather than hang
        // or return a value.
        assertFailsAtOnce(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return download.doReadHeader();
            }
        }, SocketReadHeaderException.class);
        // Closing this device socket lets the next accept serve the upgrade provider.
        download.disconnect();
        device.close();

        final UpgradeSocketProvider upgrade = upgrade();
        device.shutdownOutput();
        assertFailsAtOnce(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return upgrade.doReadResult();
            }
        }, SocketReadResultException.class);
        upgrade.disconnect();
    }

    /** The user cancels while the app waits for the device: the wait ends, and nothing hangs. */
    @Test
    public void disconnectingEndsAWaitForTheDevice() throws Exception {
        final DownloadSocketProvider download = download();
        // The read blocks because no data is coming, and the disconnect from a second thread must
        // make it end with an exception.
        disconnectWhileWaiting(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return download.doReadHeader();
            }
        }, new Callable<Object>() {
            @Override
            public Object call() {
                return download.disconnect();
            }
        });
        device.close();

        final UpgradeSocketProvider upgrade = upgrade();
        disconnectWhileWaiting(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return upgrade.doReadResult();
            }
        }, new Callable<Object>() {
            @Override
            public Object call() {
                return upgrade.disconnect();
            }
        });
    }

    /**
     * The 500 ms sleep lets the read block first. Disconnect must return true within 5 s, and the
     * pending read must then fail within 5 s. A normal return calls fail, and a TimeoutException
     * from get fails the test as well. shutdownNow interrupts whatever is still running when the
     * helper leaves.
     */
    private static void disconnectWhileWaiting(Callable<Object> read, Callable<Object> disconnect) throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            Future<Object> waiting = threads.submit(read);
            Thread.sleep(500);
            assertEquals(true, threads.submit(disconnect).get(5, TimeUnit.SECONDS));
            try {
                waiting.get(5, TimeUnit.SECONDS);
                fail("the read went on");
            } catch (ExecutionException e) {
                // ended by the close
            }
        } finally {
            threads.shutdownNow();
        }
    }

    /**
     * Runs the read on a worker with a 5 s cap. A returned value calls fail, and a timeout
     * propagates as a failure.
     */
    private static void assertFailsAtOnce(Callable<Object> read, Class<?> failure) throws Exception {
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            reader.submit(read).get(5, TimeUnit.SECONDS);
            fail("no failure");
        } catch (ExecutionException e) {
            // Comparing with getClass requires exactly the given class, so a subclass of it would
            // not match.
            assertEquals(failure, e.getCause().getClass());
        } finally {
            reader.shutdownNow();
        }
    }

    private UpgradeSocketProvider upgrade() throws Exception {
        UpgradeSocketProvider provider = new UpgradeSocketProvider();
        provider.setOnSocketListener(new UpgradeSocketProvider.UpgradListener() {
            @Override
            public void onUpgradeProgress(long progress) {
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
        assertTrue(provider.connect("127.0.0.1", server.getLocalPort()));
        accept();
        return provider;
    }

    /**
     * Writes the bytes to a temp file, because sendBody takes the body from a file.
     */
    private static File firmware(byte[] firmware) throws Exception {
        File file = File.createTempFile("iCDR_Device", ".apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write(firmware);
        out.close();
        return file;
    }

    @Test
    public void upgradeFramesHeaderBodyAndReadsTheResult() throws Exception {
        UpgradeSocketProvider provider = upgrade();
        byte[] firmware = new byte[10000];
        // Byte i holds i mod 256 as a signed byte, so a dropped or shifted chunk shows up in the
        // comparison.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        File file = firmware(firmware);

        provider.doSendHeader(firmware.length);
        assertTrue(provider.sendBody(firmware.length, file));
        // Upgrade header: length 10 is id 7001 (2 bytes) plus the 8-byte size 10000; the body
        // follows right after without a frame of its own.
        assertEquals(10, fromApp.readShort());
        assertEquals(7001, fromApp.readShort());
        assertEquals(firmware.length, fromApp.readLong());
        byte[] received = new byte[firmware.length];
        fromApp.readFully(received);
        assertArrayEquals(firmware, received);

        // Result frames have length 4, a 2-byte id and a 2-byte status. Id 7002 with status 1
        // reads as 1 and with status 0 reads as 0, while the unexpected id 7003 reads as -1.
        int[][] answers = {{7002, 1}, {7002, 0}, {7003, 1}};
        int[] expected = {1, 0, -1};
        for (int i = 0; i < answers.length; i++) {
            toApp.writeShort(4);
            toApp.writeShort(answers[i][0]);
            toApp.writeShort(answers[i][1]);
            toApp.flush();
            assertEquals(expected[i], provider.doReadResult());
        }
        // The result's last byte arrives a moment after the rest.
        toApp.write(new byte[]{0, 4, 0x1b, 0x5a, 0});
        toApp.flush();
        later(new byte[]{1});
        assertEquals(1, provider.doReadResult());
        provider.disconnect();
    }
}
