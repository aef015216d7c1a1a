package com.quameren.icdr.start;

import android.media.MediaPlayer;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The phone's media player, which its media framework plays on a real phone: given a file's path
 * it prepares the file and reports its real length (read from the MP4 by jcodec), or fails when
 * the file cannot be read.
 */
@Implements(MediaPlayer.class)
public class HostMedia extends ShadowMediaPlayer {

    @Implementation
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        int length = lengthOf(path);
        if (length < 0) {
            addException(source, new IOException("cannot read " + path));
        } else {
            addMediaInfo(source, new MediaInfo(length, 0));
        }
        super.setDataSource(path);
    }

    /** The length in milliseconds of the MP4 at path, or -1 when it cannot be read. */
    static int lengthOf(String path) {
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.readableChannel(new File(path));
            double seconds = FrameGrab.createFrameGrab(channel).getVideoTrack().getMeta().getTotalDuration();
            return (int) Math.round(seconds * 1000);
        } catch (Exception e) {
            return -1;
        } finally {
            NIOUtils.closeQuietly(channel);
        }
    }
}
