/*
 * Checks how RemoteVPWrapper orders by file name, and that a wrapper with a tag can be written
 * with Java serialization.
 */
package com.quameren.icdr.core.model.remote;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;

public class RemoteVPWrapperTest {

    /** The device tab lists newest first; a photo and a video of the same second rank alike. */
    @Test
    public void filesOrderNewestFirstAndTheSameSecondAlike() {
        RemoteVPWrapper video = wrapper("20150312081600", ".mp4");
        RemoteVPWrapper photo = wrapper("20150312081600", ".jpg");
        RemoteVPWrapper later = wrapper("20150312091000", ".mp4");
        assertEquals(0, video.compareTo(photo));
        assertEquals(0, photo.compareTo(video));
        // compareTo gives -1 when the receiver is newer, so an ascending sort puts the newest
        // first. The suffix plays no part in the order.
        assertEquals(-1, later.compareTo(video));
        assertEquals(1, video.compareTo(later));
    }

    @Test
    public void aWrapperSerializesWithItsFile() throws Exception {
        RemoteVPWrapper video = wrapper("20150312081600", ".mp4");
        video.tag = new TimeConditionWrapper(new TimeCondition());
        // Passes when writeObject throws nothing. It would throw NotSerializableException if any
        // object reachable from the wrapper, tag included, could not be serialized. The written
        // bytes are discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(video);
    }

    private static RemoteVPWrapper wrapper(String fileName, String fileSuffix) {
        TransferFile file = new TransferFile();
        file.fileName = fileName;
        file.fileSuffix = fileSuffix;
        RemoteVPWrapper wrapper = new RemoteVPWrapper();
        wrapper.transferFile = new TransferFileWrapper(file);
        return wrapper;
    }
}
