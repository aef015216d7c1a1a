/*
 * Tests the trim editor reached from a recording's gallery page. openEditor opens the editor,
 * LocalTab.dragLeftThumb moves the start of the range, and save taps the edit button and a dialog
 * choice, then returns the activity that follows. Results are checked against DaoProvider's video
 * list, the files under StorageCache, and track lengths read with jcodec or mp4parser. One test
 * rebuilds the recording with mp4parser to add a second track at half the frame rate, another
 * queues an upload so that overwriting is refused, and the last deletes the file before the editor
 * opens.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.start.LocalTab;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.io.NIOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trimming a video: five frames, the range bar, and the cut saved as a new clip or over the old.
 */
@RunWith(PhoneRunner.class)
public class VideoEditActivityTest {

    @Test
    public void theRangeCutIsSavedAsANewClipThatTheGalleryThenPlays() throws Exception {
        // The recording's VPFile is kept so the source file can be checked after the save.
        VPFile video = Recordings.onPhone("20150312081600", 1, 3, 31.23, 121.47);
        MainActivity main = LocalTab.open();
        final Activity edit = openEditor(main);
        // Each of the five frame views is waited for, up to 20000, until it has a drawable.
        for (int i = 0; i < 5; i++) {
            final ImageView frame = (ImageView) edit.findViewById(new int[]{R.id.edit_rgb_01, R.id.edit_rgb_02,
                    R.id.edit_rgb_03, R.id.edit_rgb_04, R.id.edit_rgb_05}[i]);
            assertTrue(Phone.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return frame.getDrawable() != null;
                }
            }, 20000));
        }
        // After the left thumb is dragged a third of the way, the start field must read one second
        // after the recording's 08:16:00.
        LocalTab.dragLeftThumb(edit, 1 / 3f);
        assertEquals("08:16:01", ((TextView) edit.findViewById(R.id.edit_video_start_time)).getText());

        Activity gallery = save(edit, R.id.dialog_edit_save_as_new);
        assertTrue(gallery instanceof LocalGalleryActivity);
        // The new clip is named after its new start time, with an .mp4 extension.
        assertEquals("20150312081601.mp4", ((TextView) gallery.findViewById(R.id.gallery_title)).getText());
        List<VPFile> videos = new DaoProvider(RuntimeEnvironment.getApplication()).queryVideo();
        assertEquals(2, videos.size());
        // Of the two stored videos, the clip is the one with a non-empty edit time. This relies on
        // there being exactly two.
        VPFile clip = videos.get(0).getEditTime().isEmpty() ? videos.get(1) : videos.get(0);
        assertEquals(2, clip.getFileType().intValue());
        // Saving as new keeps the source file.
        assertTrue(new File(StorageCache.getInstance().getPath(video)).exists());
        double seconds = length(clip);
        // The cut must last about two seconds, with half a second allowed either way.
        assertTrue(seconds > 1.5 && seconds < 2.5);
        Phone.current();
        // The day's count now includes the clip.
        assertEquals("2", ((TextView) LocalTab.day(main, 0).findViewById(R.id.item_count)).getText());
    }

    @Test
    public void eachTrackOfTheClipIsCutAtTheSameTimes() throws Exception {
        VPFile video = Recordings.onPhone("20150312081600", 1, 3, 0, 0);
        // A second track at half the frame rate, as a sound track has a rate of its own.
        File file = new File(StorageCache.getInstance().getPath(video));
        // 3 * FPS / 2 blank frames encoded at FPS / 2 give three seconds. For example, an FPS of
        // 30 gives 45 frames at 15 fps. Both divisions are integer divisions, so an odd FPS is
        // truncated.
        File slow = File.createTempFile("slow", ".mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(slow, Recordings.FPS / 2);
        for (int i = 0; i < 3 * Recordings.FPS / 2; i++) {
            encoder.encodeNativeFrame(Picture.create(Recordings.WIDTH, Recordings.HEIGHT, ColorSpace.RGB));
        }
        encoder.finish();
        // The recording's own tracks, plus the first track of the slow file, are written to a
        // temporary file. That file is then copied over the recording, so the app finds a
        // two-track file at the same path.
        Movie movie = MovieCreator.build(file.getPath());
        movie.addTrack(MovieCreator.build(slow.getPath()).getTracks().get(0));
        File both = File.createTempFile("both", ".mp4");
        FileOutputStream out = new FileOutputStream(both);
        new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        out.close();
        // REPLACE_EXISTING is needed because the recording's file already exists.
        Files.copy(both.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);

        MainActivity main = LocalTab.open();
        Activity edit = openEditor(main);
        LocalTab.dragLeftThumb(edit, 1 / 3f);
        save(edit, R.id.dialog_edit_save_as_new);
        List<VPFile> videos = new DaoProvider(RuntimeEnvironment.getApplication()).queryVideo();
        VPFile clip = videos.get(0).getEditTime().isEmpty() ? videos.get(1) : videos.get(0);
        StorageCache storage = StorageCache.getInstance();
        // The clip's file is found through the current storage id and the clip's file type, then
        // its own path.
        File cut = new File(storage.getDirectory(storage.getCurrentId(), clip.getFileType()), clip.getPath());
        for (Track track : MovieCreator.build(cut.getPath()).getTracks()) {
            double seconds = 0;
            // A track's length is the sum of count times delta over the timescale. For example, 45
            // samples with a delta of 1000 at a timescale of 15000 make 3 seconds.
            for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
                seconds += (double) entry.getCount() * entry.getDelta() / track.getTrackMetaData().getTimescale();
            }
            // Every track must be about two seconds long, so the tracks were cut at the same times
            // even though their rates differ.
            assertTrue(seconds > 1.5 && seconds < 2.5);
        }
    }

    @Test
    public void savingOverTheOldClipReplacesIt() throws Exception {
        VPFile video = Recordings.onPhone("20150312081600", 1, 3, 0, 0);
        MainActivity main = LocalTab.open();
        Activity edit = openEditor(main);
        LocalTab.dragLeftThumb(edit, 1 / 3f);
        assertTrue(save(edit, R.id.dialog_edit_save_as_old) instanceof LocalGalleryActivity);
        List<VPFile> videos = new DaoProvider(RuntimeEnvironment.getApplication()).queryVideo();
        // Saving over the old clip leaves a single video with an edit time set, and the original
        // file is removed.
        assertEquals(1, videos.size());
        assertFalse(videos.get(0).getEditTime().isEmpty());
        assertFalse(new File(StorageCache.getInstance().getPath(video)).exists());
        Phone.current();
        assertEquals("1", ((TextView) LocalTab.day(main, 0).findViewById(R.id.item_count)).getText());
    }

    @Test
    public void overwritingIsRefusedWhileTheClipUploads() throws Exception {
        Recordings.onPhone("20150312081600", 1, 3, 0, 0);
        MainActivity main = LocalTab.open();
        // The user sends the clip for upload first; it waits while the app goes online and, with
        // no account yet, may ask for a login, which the user leaves.
        LocalTab.cell(main, 0, 0).performLongClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_upload_delete_Upload).performClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_confirm_jiaoguanju).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upload_confirm_ok).performClick();
        // follow may return null when no login screen opens. If one does open, it is closed and
        // the test carries on.
        Activity login = Phone.follow(3000);
        if (login != null) {
            login.finish();
            Phone.current();
            Phone.idle(100);
        }

        Activity edit = openEditor(main);
        LocalTab.dragLeftThumb(edit, 1 / 3f);
        edit.findViewById(R.id.edit_video_edit_btn).performClick();
        Phone.idle(300);
        // Save over the old clip is chosen while that same clip is still queued for upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_save_as_old).performClick();
        Phone.idle(1000);
        assertEquals("对不起，您覆盖的视频正在上传，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The refusal must leave the stored list unchanged.
        assertEquals(1, new DaoProvider(RuntimeEnvironment.getApplication()).queryVideo().size());
    }

    @Test
    public void aClipGoneFromTheStorageIsNotOpened() throws Exception {
        VPFile video = Recordings.onPhone("20150312081600", 1, 3, 0, 0);
        MainActivity main = LocalTab.open();
        LocalTab.cell(main, 0, 0).performClick();
        Activity gallery = Phone.follow(3000);
        Phone.idle(500);
        // The file is deleted after the gallery is open but before the editor is opened.
        assertTrue(new File(StorageCache.getInstance().getPath(video)).delete());
        gallery.findViewById(R.id.vp_edit).performClick();
        Activity edit = Phone.follow(3000);
        Phone.idle(1000);
        // The editor closes itself, shows a toast, and never sets a path on its VideoView.
        assertTrue(edit.isFinishing());
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((VideoView) edit.findViewById(R.id.edit_video)).getVideoPath());
    }

    /**
     * Taps the cell, follows to the gallery, taps edit, and follows to the editor, idling between
     * steps so each screen can settle.
     */
    private static Activity openEditor(MainActivity main) {
        LocalTab.cell(main, 0, 0).performClick();
        Activity gallery = Phone.follow(3000);
        Phone.idle(500);
        gallery.findViewById(R.id.vp_edit).performClick();
        Activity edit = Phone.follow(3000);
        Phone.idle(1000);
        return edit;
    }

    /** Taps save and the given choice; returns the gallery the app opens on the new clip. */
    private static Activity save(Activity edit, int choice) {
        edit.findViewById(R.id.edit_video_edit_btn).performClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // A 20000 limit is given because saving writes the new file before the next screen opens.
        // assertNotNull fails the test if nothing opens.
        Activity gallery = Phone.follow(20000);
        assertNotNull(gallery);
        Phone.idle(500);
        return gallery;
    }

    private static double length(VPFile clip) throws Exception {
        StorageCache storage = StorageCache.getInstance();
        File file = new File(storage.getDirectory(storage.getCurrentId(), clip.getFileType()), clip.getPath());
        // The length comes from the video track's metadata, and the callers compare it against 1.5
        // and 2.5.
        return FrameGrab.createFrameGrab(NIOUtils.readableChannel(file)).getVideoTrack().getMeta().getTotalDuration();
    }
}
