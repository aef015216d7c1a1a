/*
 * Stand-in for FFmpegMediaMetadataRetriever, whose native FFmpeg libraries the JVM cannot load. It
 * hands on to jcodec, a pure-Java decoder: frames are decoded from the real MP4 file (H.264) and
 * the duration is read from its video track.
 */
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;

public class FFmpegMediaMetadataRetriever {

    public static final int OPTION_NEXT_SYNC = 1;
    public static final int OPTION_CLOSEST = 3;

    public static final String METADATA_KEY_DURATION = "duration";

    private SeekableByteChannel channel;
    private FrameGrab grab;

    public void setDataSource(String path) throws IllegalArgumentException {
        release();
        try {
            channel = NIOUtils.readableChannel(new File(path));
            grab = FrameGrab.createFrameGrab(channel);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        } catch (JCodecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The duration in milliseconds, as a string; other keys are not known.
     */
    public String extractMetadata(String key) {
        if (grab == null || !METADATA_KEY_DURATION.equals(key)) {
            return null;
        }
        double seconds = grab.getVideoTrack().getMeta().getTotalDuration();
        return String.valueOf(Math.round(seconds * 1000));
    }

    /**
     * The frame at timeUs microseconds: the exact frame for OPTION_CLOSEST, else the key frame at
     * or before it. Null past the end or when nothing was set.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (grab == null) {
            throw new IllegalArgumentException("no data source");
        }
        try {
            double second = timeUs / 1000000d;
            if (option == OPTION_CLOSEST) {
                grab.seekToSecondPrecise(second);
            } else {
                grab.seekToSecondSloppy(second);
            }
            Picture picture = grab.getNativeFrame();
            return picture == null ? null : toBitmap(picture);
        } catch (IOException e) {
            return null;
        } catch (JCodecException e) {
            return null;
        } catch (RuntimeException e) {
            // jcodec fails this way when seeking past the last frame.
            return null;
        }
    }

    public void release() {
        grab = null;
        if (channel != null) {
            NIOUtils.closeQuietly(channel);
            channel = null;
        }
    }

    private static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * rgb.getWidth() + x) * 3;
                // jcodec keeps samples as signed bytes shifted down by 128.
                colors[y * width + x] = 0xff000000 | ((data[i] + 128) << 16)
                        | ((data[i + 1] + 128) << 8) | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
}
