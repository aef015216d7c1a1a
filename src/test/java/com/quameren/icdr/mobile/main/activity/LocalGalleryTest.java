/*
 * Places recordings on the phone with Recordings.onPhone, opens the local tab and taps a day's
 * cell to open LocalGalleryActivity. The tests then check playback, the strip of the day's files,
 * still capture and sharing. Player timers are found as threads named Timer-, and chosen reads the
 * selected state of a strip item. For sharing, HostApps registers share targets and hands back the
 * intents sent to them.
 */
package com.quameren.icdr.mobile.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.processor.VideoProcesser;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.start.HostApps;
import com.quameren.icdr.start.LocalTab;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery of a day: playing a video, viewing a photo, capturing a still, sharing.
 */
@RunWith(PhoneRunner.class)
public class LocalGalleryTest {

    @Test
    public void playsTheTappedVideoAndMovesThroughTheDayToAPhoto() throws IOException {
        // A second argument of 1 yields an .mp4 and 3 yields a .jpg, as the titles checked below
        // show.
        VPFile video = Recordings.onPhone("20150312081600", 1, 2, 0, 0);
        // Six photos, 081500 to 081505, are all older than the video. With the newest first, the
        // video sits at position 0 and photo 081500 at position 6.
        for (int i = 0; i < 6; i++) {
            Recordings.onPhone("2015031208150" + i, 3, 0, 0, 0);
        }
        MainActivity main = LocalTab.open();
        // Timers that exist before opening are noted, so that the ones the player starts can be
        // told apart.
        Set<Thread> before = timers();
        LocalTab.cell(main, 0, 0).performClick();
        final Activity gallery = Phone.follow(3000);
        assertTrue(gallery instanceof LocalGalleryActivity);
        assertEquals("20150312081600.mp4", ((TextView) gallery.findViewById(R.id.gallery_title)).getText());
        final VideoView player = (VideoView) gallery.findViewById(R.id.videoView);
        // The player is given the file's path as StorageCache resolves it.
        assertEquals(StorageCache.getInstance().getPath(video), shadowOf(player).getVideoPath());
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPlaying();
            }
        }, 5000));
        // The set left after removing the earlier timers is the set started with playback.
        final Set<Thread> playing = timers();
        playing.removeAll(before);
        assertFalse(playing.isEmpty());

        // The strip shows the day's first files; next brings the oldest photo into view.
        RecyclerView strip = (RecyclerView) gallery.findViewById(R.id.gallery);
        // Position 6 is not laid out yet, so it has no view holder.
        assertNull(strip.findViewHolderForAdapterPosition(6));
        // Six taps on next scroll the strip until position 6 is laid out.
        for (int i = 0; i < 6; i++) {
            gallery.findViewById(R.id.right_btn).performClick();
            Phone.idle(100);
        }
        strip.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.gallery_item).performClick();
        Phone.idle(2000);
        assertEquals("20150312081500.jpg", ((TextView) gallery.findViewById(R.id.gallery_title)).getText());
        // Showing the photo hides the video view, fills the image and stops playback.
        assertEquals(View.GONE, gallery.findViewById(R.id.vp_video).getVisibility());
        assertNotNull(((ImageView) gallery.findViewById(R.id.vp_pic)).getDrawable());
        assertTrue(!player.isPlaying());
        // The player's clock stops with the video.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every timer that appeared with playback must have ended within 3 seconds.
                for (Thread timer : playing) {
                    if (timer.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        }, 3000));
    }

    /** The player shows the video's minutes and seconds, whatever the phone's time zone. */
    @Test
    public void thePlayerShowsTheVideosLengthInAHalfHourTimeZone() throws IOException {
        Recordings.onPhone("20150312081600", 1, 2, 0, 0);
        MainActivity main = LocalTab.open();
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is five and a half hours from UTC. A length formatted as a clock time in the
        // local zone would shift by half an hour, so a plain 00:02 shows the zone plays no part.
        // The finally block restores the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            LocalTab.cell(main, 0, 0).performClick();
            Activity gallery = Phone.follow(3000);
            final TextView total = (TextView) gallery.findViewById(R.id.totalTime);
            assertTrue(Phone.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until the text is neither empty nor 00:00.
                    return !"".equals(total.getText().toString()) && !"00:00".equals(total.getText().toString());
                }
            }, 10000));
            // A recording made with 2 as its third argument shows a total of 00:02.
            assertEquals("00:02", total.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A file of the day that lands while the gallery is open keeps the shown file chosen in the strip. */
    @Test
    public void aFileLandingBeforeTheShownOneKeepsItChosen() throws IOException {
        Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        // With the newest first, the video 081600 is at 0 and the photo 081500 at 1. Cell 1
        // therefore opens the photo.
        Recordings.onPhone("20150312081500", 3, 0, 0, 0);
        MainActivity main = LocalTab.open();
        LocalTab.cell(main, 0, 1).performClick();
        Activity gallery = Phone.follow(3000);
        RecyclerView strip = (RecyclerView) gallery.findViewById(R.id.gallery);
        assertTrue(chosen(strip, 1));

        // Adding 081700, which is newer than both, moves the photo from position 1 to 2. The title
        // stays, and the selection must follow the photo.
        main.getLocalFragment().onAdd(Recordings.onPhone("20150312081700", 1, 1, 0, 0));
        Phone.idle(500);
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("20150312081500.jpg", ((TextView) gallery.findViewById(R.id.gallery_title)).getText());
        assertFalse(chosen(strip, 1));
        assertTrue(chosen(strip, 2));
    }

    /** A file of the day removed elsewhere while the gallery is open keeps the shown file chosen. */
    @Test
    public void aFileGoingBeforeTheShownOneKeepsItChosen() throws IOException {
        VPFile newest = Recordings.onPhone("20150312081700", 1, 1, 0, 0);
        Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        Recordings.onPhone("20150312081500", 3, 0, 0, 0);
        MainActivity main = LocalTab.open();
        // With three files, cell 1 is the video 081600.
        LocalTab.cell(main, 0, 1).performClick();
        Activity gallery = Phone.follow(3000);
        RecyclerView strip = (RecyclerView) gallery.findViewById(R.id.gallery);
        assertTrue(chosen(strip, 1));

        // Removing 081700 moves the shown video from position 1 to 0, and the selection moves with
        // it.
        main.getLocalFragment().onRemove(newest);
        Phone.idle(500);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("20150312081600.mp4", ((TextView) gallery.findViewById(R.id.gallery_title)).getText());
        assertTrue(chosen(strip, 0));
        assertFalse(chosen(strip, 1));
    }

    private static boolean chosen(RecyclerView strip, int position) {
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_item).isSelected();
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer- followed by a number.
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void captureSavesTheFrameAtThePlayersPositionAsANewPhoto() throws IOException {
        // A third argument of 3 makes a recording three seconds long, so a capture two seconds in
        // falls inside it.
        Recordings.onPhone("20150312081600", 1, 3, 0, 0);
        MainActivity main = LocalTab.open();
        LocalTab.cell(main, 0, 0).performClick();
        Activity gallery = Phone.follow(3000);
        // The capture must report success.
        assertTrue(LocalTab.capture(gallery, 2000));

        // The still is the only photo in the database.
        List<VPFile> photos = new DaoProvider(RuntimeEnvironment.getApplication()).queryPic();
        assertEquals(1, photos.size());
        VPFile still = photos.get(0);
        // The still is named after the moment captured: 081600 plus two seconds gives 081602.
        assertEquals("20150312081602", still.getFileName());
        StorageCache storage = StorageCache.getInstance();
        File file = new File(storage.getDirectory(storage.getCurrentId(), 3), still.getPath());
        // The file name is the still's name, a dash, its edit time and .jpg, inside the type-3
        // folder.
        assertEquals("20150312081602-" + still.getEditTime() + ".jpg", file.getName());
        // Two seconds into the recording its moving bar is about two thirds across.
        Bitmap frame = BitmapFactory.decodeFile(file.getPath());
        assertEquals(Recordings.WIDTH, frame.getWidth());
        assertTrue(Color.red(frame.getPixel(226, 120)) > 200);
        assertTrue(Color.red(frame.getPixel(60, 120)) < 100);
        Phone.current();
        // The day's count becomes 2: the video and its new still.
        assertEquals("2", ((TextView) LocalTab.day(main, 0).findViewById(R.id.item_count)).getText());
    }

    @Test
    public void stillsAskedOfTwoVideosAtOnceComeFromEach() throws IOException {
        VPFile first = Recordings.onPhone("20150312090000", 1, 2, 0, 0);
        VPFile second = Recordings.onPhone("20150312091000", 1, 2, 0, 0);
        // The list must be thread-safe, because the callbacks and the polling of its size may run
        // on different threads.
        final List<String> saved = new CopyOnWriteArrayList<String>();
        VideoProcesser videos = new VideoProcesser(RuntimeEnvironment.getApplication());
        videos.setVideoCallback(new VideoProcesser.VideoCallback() {
            // Both callback overloads record the output file name, so either one counts toward the
            // two expected.
            public void onScreenShotCaptured(Pair<Integer, String> newUri, int startTime, long editTime) {
                saved.add(new File(newUri.second).getName());
            }

            public void onScreenShotCaptured(VPFile vpFile, Pair<Integer, String> newUri, int startTime, long editTime) {
                saved.add(new File(newUri.second).getName());
            }
        });
        videos.captureVideoScreenShot(first, 1000);
        // The second capture is asked for before the first has finished.
        videos.captureVideoScreenShot(second, 1000);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.size() == 2;
            }
        }, 10000));
        // Sorted by name, the still from 090000 comes first. Each video must yield its own still,
        // named after itself with -output-1000.
        Collections.sort(saved);
        assertTrue(saved.get(0), saved.get(0).startsWith("20150312090000-output-1000"));
        assertTrue(saved.get(1), saved.get(1).startsWith("20150312091000-output-1000"));
    }

    @Test
    public void sharesAPhotoToAnInstalledAppAndSaysWhenTheAppIsMissing() throws IOException {
        // Only WeChat is installed; QQ stays missing.
        HostApps.installShareTarget(HostApps.WECHAT, HostApps.WECHAT_MOMENTS, "image/*");
        VPFile photo = Recordings.onPhone("20150312081500", 3, 0, 0, 0);
        Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        MainActivity main = LocalTab.open();
        // The photo 081500 is older than the video, so cell 1 opens it.
        LocalTab.cell(main, 0, 1).performClick();
        Activity gallery = Phone.follow(3000);

        gallery.findViewById(R.id.vp_share).performClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_weixin_pengyouquan).performClick();
        Phone.idle(300);
        // Returns the next intent sent to a share target, or null if none was sent.
        Intent sent = HostApps.nextSent();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(HostApps.WECHAT_MOMENTS, sent.getComponent().getClassName());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The paths are compared as File objects, so the stream's URI path must point at the
        // photo's file.
        assertEquals(new File(StorageCache.getInstance().getPath(photo)), new File(stream.getPath()));

        gallery.findViewById(R.id.vp_share).performClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_qq).performClick();
        Phone.idle(300);
        // With QQ missing, no intent is sent and a toast explains why.
        assertNull(HostApps.nextSent());
        assertEquals("您尚未安装QQ,无法分享该图片到QQ", ShadowToast.getTextOfLatestToast());
    }

    /** A video goes to WeChat only up to 20 MiB; the long-press dialog leads there too. */
    @Test
    public void wechatTakesVideosUpTo20MiB() throws IOException {
        HostApps.installShareTarget(HostApps.WECHAT, HostApps.WECHAT_SHARE, "image/*", "video/*");
        VPFile small = Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        VPFile large = Recordings.onPhone("20150312081700", 1, 1, 0, 0);
        File largeFile = new File(StorageCache.getInstance().getPath(large));
        FileOutputStream out = new FileOutputStream(largeFile, true);
        // Pads the file to one byte over 20 MiB: 20 × 1024 × 1024 = 20971520, minus the current
        // length, plus 1.
        out.write(new byte[(int) (20 * 1024 * 1024 - largeFile.length() + 1)]);
        out.close();
        MainActivity main = LocalTab.open();

        // Cell 0 is the newer recording, 081700, which is now the oversized file and is refused
        // with a toast.
        shareVideoToWechat(main, 0);
        assertNull(HostApps.nextSent());
        assertEquals("微信只能分享20M以内的视频", ShadowToast.getTextOfLatestToast());

        // Cell 1 is the small recording, which is sent as video.
        shareVideoToWechat(main, 1);
        Intent sent = HostApps.nextSent();
        assertEquals(HostApps.WECHAT_SHARE, sent.getComponent().getClassName());
        assertEquals("video/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(StorageCache.getInstance().getPath(small)), new File(stream.getPath()));
    }

    private static void shareVideoToWechat(MainActivity main, int cell) {
        // A long press opens a dialog whose share button leads to the share dialog and then to
        // WeChat.
        LocalTab.cell(main, 0, cell).performLongClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_upload_delete_Share).performClick();
        Phone.idle(300);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dialog_share_weixin).performClick();
        Phone.idle(300);
    }
}
