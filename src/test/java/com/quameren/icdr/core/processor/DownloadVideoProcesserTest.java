/*
 * Checks that DownloadVideoProcesser frees its current item when a download fails, even with no
 * listener set, so that the next download can start. item builds a DownloadWrapper aimed at the
 * loopback address on a given port.
 */
package com.quameren.icdr.core.processor;

import com.quameren.icdr.core.model.remote.DownloadWrapper;
import com.quameren.icdr.core.model.remote.RemoteVPWrapper;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.model.remote.TransferFileWrapper;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Downloading a recording from the recorder's download socket.
 */
@RunWith(PhoneRunner.class)
public class DownloadVideoProcesserTest {

    private static DownloadWrapper item(int fid, int port) {
        TransferFile file = new TransferFile();
        file.fid = fid;
        file.fileType = 1;
        // fid 1 gives the name 20150610100001 and fid 2 gives 20150610100002.
        file.fileName = "2015061010000" + fid;
        file.fileSuffix = ".mp4";
        DownloadWrapper item = new DownloadWrapper();
        item.remoteVPWrapper = new RemoteVPWrapper();
        item.remoteVPWrapper.transferFile = new TransferFileWrapper(file);
        item.ip = "127.0.0.1";
        item.port = port;
        return item;
    }

    @Test
    public void finishedDownloadMakesWayForTheNextWithNoListener() throws Exception {
        // a port where nothing listens: the download ends at once
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Binding port 0 picks a free port. Closing the socket then leaves nothing listening
        // there, so any connection is refused.
        int port = closed.getLocalPort();
        closed.close();
        final DownloadVideoProcesser downloads = new DownloadVideoProcesser(RuntimeEnvironment.getApplication());
        downloads.download(item(1, port));
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The current item must drop to null within 10 s once the refused download ends.
                return downloads.getLoadItem() == null;
            }
        }, 10000));
        DownloadWrapper next = item(2, port);
        downloads.download(next);
        // download must set the current item before it returns, so the next item is current right
        // away.
        assertSame(next, downloads.getLoadItem());
    }
}
