/*
 * Grabs still frames from videos with FFmpegMediaMetadataRetriever and trims MP4 files with
 * mp4parser, saving the results into files that StorageCache allocates. The frame methods open a
 * retriever on the path StorageCache gives for a VPFile, read frames at times given in
 * microseconds, and release it. export crops every track by sample index, builds a container and
 * passes it to saveNewVideo. Both save paths go through makeFile, which checks space and returns
 * the storage id with the file, and one optional VideoEditProgress listener receives progress and
 * frames.
 */
package com.quameren.icdr.core.provider;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v4.util.Pair;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.provider.exception.FileCreateException;
import com.quameren.icdr.core.provider.exception.SDCardSpaceNotEnoughException;
import com.quameren.icdr.mobile.StorageCache;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoProvider {

    /**
     * The one listener shared by all methods; it may be null, and every callback site checks for
     * that first.
     */
    private VideoEditProgress videoEditProgress;

    /**
     * currentTime is in milliseconds; the result is null when both the first grab and the fallback
     * grab fail.
     */
    public Bitmap captureFrame(VPFile vpf, int currentTime) {
        FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();
        String uri = StorageCache.getInstance().getPath(vpf);
        fmmr.setDataSource(uri);
        Bitmap bitmap = null;
        // The retriever takes microseconds, so 1500 ms becomes 1500000.
        long position = currentTime * 1000;
        try {
            bitmap = fmmr.getFrameAtTime(position, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Fallback: at time 0 it retries at 10 ms, otherwise it clamps to 10 ms before the end;
        // with duration 60000 and a request of 60000 it retries at 59990 ms.
        if (bitmap == null) {
            try {
                long timeMs = currentTime;
                if (timeMs == 0) {
                    timeMs = 10;
                } else {
                    String strDuration = fmmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing or non-numeric duration throws NumberFormatException, a subclass
                    // of IllegalArgumentException, so the catch below ends the retry with bitmap
                    // still null.
                    long duration = Long.parseLong(strDuration);
                    if (timeMs >= duration) timeMs = duration - 10;
                }
                bitmap = fmmr.getFrameAtTime(timeMs * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        fmmr.release();
        return bitmap;
    }

    /**
     * Returns the StorageCache id and the JPEG's absolute path; the id is -1 with path "" when no
     * file could be made, and the path is "" when bitmap is null, writing fails or the file is
     * empty.
     */
    public Pair<Integer, String> saveCapturedBitmap(Bitmap bitmap, String picFileName, int currentTime) {
        String output = String.format(picFileName + "-output-%d", currentTime);
        Pair<Integer, File> storageFile = null;
        try {
            // A photo reserves 5 MiB; the name carries the capture time, e.g.
            // "pic-output-1500.jpg".
            storageFile = makeFile(AJConstants.FileType.PHOTO, output, ".jpg", 5 * 1024 * 1024);
        } catch (SDCardSpaceNotEnoughException e) {
            LogUtils.exception(e);
        } catch (FileCreateException e) {
            LogUtils.exception(e);
        }

        Pair<Integer, String> result;
        if (storageFile == null) {
            result = new Pair<Integer, String>(-1, "");
        } else {
            String filePath = "";
            if (bitmap != null) {
                File file = storageFile.second;
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    // The path is reported only if the JPEG actually landed with a nonzero length.
                    if (file.exists() && file.length() > 0) {
                        filePath = file.getAbsolutePath();
                    }
                } catch (IOException e) {
                    LogUtils.exception(e);
                }
            }
            result = new Pair<Integer, String>(storageFile.first, filePath);
        }

        return result;
    }

    /**
     * Times are in milliseconds and share one retriever; each frame, possibly null, goes to the
     * listener with its requested time, and an IllegalArgumentException skips all remaining times.
     */
    public void captureFrameShotcut(VPFile file, int... times) {
        if (file == null || times == null || times.length == 0){
            return;
        }
        FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();
        String uri = StorageCache.getInstance().getPath(file);
        fmmr.setDataSource(uri);
        try {
            for (int time : times) {
                // Wall-clock time taken just before the grab, passed as the creation stamp.
                Long timeStamp = System.currentTimeMillis();
                Bitmap bitmap = fmmr.getFrameAtTime(time * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                if (videoEditProgress != null) {
                    videoEditProgress.onFrameShotcutCaptured(file.getFileName(), bitmap, time, timeStamp);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            fmmr.release();
        }
    }

    /**
     * Splits the duration into sixths and grabs at offsets 0 to 4 sixths, so a 60 s clip gives 0,
     * 10, 20, 30 and 40 s; OPTION_NEXT_SYNC moves each to the next sync frame.
     */
    public void capture5Frames(VPFile file) {
        FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();
        String uri = StorageCache.getInstance().getPath(file);
        fmmr.setDataSource(uri);
        try {
            String strDuration = fmmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is in milliseconds; converting to microseconds matches
            // getFrameAtTime.
            long duration = TimeUnit.MILLISECONDS.toMicros(Long.parseLong(strDuration));
            long frame_time_stamp = duration / 6;
            for (int i = 0; i < 5; i++) {
                Bitmap bitmap = fmmr.getFrameAtTime(i * frame_time_stamp, FFmpegMediaMetadataRetriever.OPTION_NEXT_SYNC);
                BitmapData bd = new BitmapData();
                bd.id = i;
                if (bitmap != null) {
                    // Shrinks to a sixth per side, e.g. 1920x1080 to 320x180; a missing frame
                    // leaves bd.bitmap null, but bd is still delivered.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6);
                    bd.bitmap = bitmap;
                }
                if (videoEditProgress != null) {
                    videoEditProgress.onFrameCaptured(bd);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            fmmr.release();
        }
    }

    /**
     * @param file      源视频
     * @param fileName  输出文件名
     * @param startTime 裁剪开始时间戳 ms
     * @param endTime   裁剪结束时间戳 ms
     */
    public Pair<Integer, String> export(String file, String fileName, double startTime, double endTime, long potential) {
        // Progress rises through 0, 10, 30, 50, then 70 and 90 in saveNewVideo; a failed parse
        // returns -1 after only 0.
        postProgress(0);
        Movie movie = null;
        try {
            movie = MovieCreator.build(file);
        } catch (IOException e) {
            LogUtils.exception(e);
        }
        Pair<Integer, String> result;
        if (movie == null) {
            result = new Pair<Integer, String>(-1, "");
        } else {
            postProgress(10);
            // Converts milliseconds to seconds to match track time, which is summed as delta
            // divided by timescale, e.g. 1500 ms becomes 1.5.
            startTime /= 1000;
            endTime /= 1000;
            List<Track> tracks = movie.getTracks();
            // The tracks are taken out and cropped copies re-added, so the output keeps the same
            // tracks in the same order.
            movie.setTracks(new LinkedList<Track>());
            for (Track track : tracks) {
                // Each track counts its own samples and time.
                long currentSample = 0;
                double currentTime = 0;
                long startSample = -1, endSample = -1;
                int trackEntriesCount = track.getDecodingTimeEntries().size();
                for (int index = 0; index < trackEntriesCount; index++) {
                    TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(index);
                    long deltaCount = entry.getCount();
                    for (int j = 0; j < deltaCount; j++) {
                        // startSample ends as the last sample starting at or before startTime,
                        // endSample as the last at or before endTime; with timescale 1000 and
                        // delta 500, start 1.2 s gives sample 2 (at 1.0 s) and end 2.0 s gives
                        // sample 4.
                        if (currentTime <= startTime) {
                            startSample = currentSample;
                        }
                        if (currentTime <= endTime) {
                            endSample = currentSample;
                        } else {
                            // Leaves only this entry's loop; later entries still run, but since
                            // currentTime already exceeds endTime each breaks on its first sample.
                            break;
                        }
                        currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
                        currentSample++;
                    }
                }
                LogUtils.d("VideoProvider", "export  : startSample=" + startSample);
                LogUtils.d("VideoProvider", "export  : endSample=" + endSample);
                movie.addTrack(new CroppedTrack(track, startSample, endSample));
            }
            postProgress(30);
            // Builds the MP4 structure in memory; bytes are written only in saveNewVideo.
            Container container = new DefaultMp4Builder().build(movie);
            postProgress(50);
            result = saveNewVideo(fileName, startTime, endTime, potential, container);
        }
        return result;
    }

    /**
     * Names the clip with six-decimal seconds, e.g. "clip-output-1.500000-3.000000.mp4", and
     * returns the storage id and path, or -1 and "".
     */
    private Pair<Integer, String> saveNewVideo(String fileName, double startTime, double endTime, long potential, Container container) {

        String output = String.format(fileName + "-output-%f-%f", startTime, endTime);
        Pair<Integer, File> storageFile = null;
        try {
            // A protected video, reserving the caller's estimated size in potential.
            storageFile = makeFile(AJConstants.FileType.VIDEO_PROTECT, output, ".mp4", potential);
        } catch (SDCardSpaceNotEnoughException e) {
            // Allocation failures are only printed; storageFile stays null and the result becomes
            // -1.
            e.printStackTrace();
        } catch (FileCreateException e) {
            e.printStackTrace();
        }

        Pair<Integer, String> result;
        if (storageFile == null) {
            result = new Pair<Integer, String>(-1, "");
        } else {
            FileChannel fc = null;
            FileOutputStream os = null;

            try {
                os = new FileOutputStream(storageFile.second);
                fc = os.getChannel();
                postProgress(70);
                container.writeContainer(fc);
            } catch (IOException e) {
                LogUtils.exception(e);
                // The partial file is no clip.
                storageFile.second.delete();
                // The finally block still runs before this return, closing the streams and posting
                // 90.
                return new Pair<Integer, String>(-1, "");
            } finally {
                // The channel is closed before its stream, each in its own try so one failure does
                // not skip the other.
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                        LogUtils.exception(e);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogUtils.exception(e);
                    }
                }
                postProgress(90);
            }

            result = new Pair<Integer, String>(storageFile.first, storageFile.second.getAbsolutePath());
        }
        return result;
    }

    /**
     * checkStorageAvailable returning -1 means no storage and -2 means too little for length; any
     * other value creates the file under the current storage id, reserving length bytes.
     */
    private Pair<Integer, File> makeFile(int type, String fileName, String extension, long length)
            throws SDCardSpaceNotEnoughException, FileCreateException {
        int checkResult = StorageCache.getInstance().checkStorageAvailable(length);
        if (checkResult == -1) {
            throw new FileCreateException("没有可用存储器");
        } else if (checkResult == -2) {
            throw new SDCardSpaceNotEnoughException("存储空间不足");
        } else {
            int id = StorageCache.getInstance().getCurrentId();
            return new Pair<Integer, File>(id, StorageCache.getInstance().makeFile(id, fileName + extension, type, length));
        }
    }

    /**
     * Callbacks run on the calling thread.
     */
    private void postProgress(int progress) {
        if (videoEditProgress != null) {
            videoEditProgress.onEditProgress(progress);
        }
    }

    public void setVideoEditProgress(VideoEditProgress videoEditProgress) {
        this.videoEditProgress = videoEditProgress;
    }

    /**
     * onEditProgress serves export, onFrameCaptured serves capture5Frames and
     * onFrameShotcutCaptured serves captureFrameShotcut.
     */
    public interface VideoEditProgress {
        void onEditProgress(int progress);

        void onFrameCaptured(BitmapData bd);

        void onFrameShotcutCaptured(String name, Bitmap bitmap, int time, long create);
    }

    /**
     * Non-static inner class, so each instance belongs to a provider; id is the frame's position 0
     * to 4.
     */
    public class BitmapData {
        public Bitmap bitmap;
        public int id;
    }
}
