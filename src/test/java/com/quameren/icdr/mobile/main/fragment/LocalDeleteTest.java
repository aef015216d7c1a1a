/*
 * Checks that deleting local recordings removes both the file on disk and its database row, and
 * that the day list, the day's detail grid and the gallery all update. Recordings.onPhone seeds
 * files named by timestamp, and LocalTab opens the local tab and picks day headers and cells. The
 * private helpers confirm the delete dialog by its title, read a day's item count and check that a
 * file is gone. Steps pause with Phone.idle so the UI work a click queues runs before the next
 * lookup.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.start.LocalTab;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Deleting local files: the row and the file go, and every open screen follows.
 */
@RunWith(PhoneRunner.class)
public class LocalDeleteTest {

    @Test
    public void theLongPressDialogsDeleteAPhotoAndAVideo() throws IOException {
        // The second argument is the file type that assertGone maps to a storage directory; 1 is
        // used for the video and 3 for the photos.
        VPFile video = Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        VPFile photo = Recordings.onPhone("20150312081500", 3, 0, 0, 0);
        Recordings.onPhone("20150312081400", 3, 0, 0, 0);
        MainActivity main = LocalTab.open();

        // Cells run newest first, so cell 1 of day 0 is the 08:15:00 photo, after the 08:16:00
        // video at cell 0.
        LocalTab.cell(main, 0, 1).performLongClick();
        Phone.idle(300);
        // The photo and video long-press dialogs use different delete button ids.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sd_delete).performClick();
        confirm("是否删除选中的图片文件？");
        assertGone(photo);
        // Three files minus the photo leaves two in the day header.
        assertEquals("2", count(main));

        LocalTab.cell(main, 0, 0).performLongClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_upload_delete_Delete).performClick();
        confirm("是否删除选中的视频文件？");
        assertGone(video);
        assertEquals("1", count(main));
        // With the video gone, the remaining 08:14:00 photo moves up to cell 0.
        assertEquals("08:14:00", ((TextView) LocalTab.cell(main, 0, 0).findViewById(R.id.item_title)).getText());
    }

    @Test
    public void theDaysDetailAndTheGalleryDeleteAndTheOtherScreensFollow() throws IOException {
        // Eight photos named 20150312081500 to 20150312081507 plus one video make nine files for
        // the day.
        for (int i = 0; i < 8; i++) {
            Recordings.onPhone("2015031208150" + i, 3, 0, 0, 0);
        }
        VPFile video = Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        MainActivity main = LocalTab.open();
        // Clicking cell 8 opens the day's detail grid in the main screen rather than the gallery.
        LocalTab.cell(main, 0, 8).performClick();
        Phone.idle(500);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.detail_upload_more_vps_content);

        main.findViewById(R.id.detail_content_select_btn).performClick();
        Phone.idle(100);
        // Positions 1 and 2 are the two newest photos, 081507 and 081506, since the video sits at
        // position 0.
        for (int i = 1; i <= 2; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Phone.idle(100);
        }
        main.findViewById(R.id.dialog_ud_delete).performClick();
        confirm("是否删除选中的图片文件？");
        // Nine items minus the two selected leave seven, and 081507.jpg is removed from the photo
        // directory.
        assertEquals(7, grid.getAdapter().getItemCount());
        assertFalse(new File(StorageCache.getInstance().getDirectory(StorageCache.getInstance().getCurrentId(), 3),
                "20150312081507.jpg").exists());

        // Leaving select mode makes the next grid click open the gallery instead of toggling a
        // selection.
        main.findViewById(R.id.detail_content_cancel_btn).performClick();
        Phone.idle(100);
        // Position 0 is the video, so the gallery opens on it.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity gallery = Phone.follow(3000);
        gallery.findViewById(R.id.vp_more).performClick();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.video_delete).performClick();
        confirm("是否删除选中的视频文件？");
        assertGone(video);
        // After the video is deleted, the gallery moves to the newest file left, 081505.jpg,
        // because 081507 and 081506 were already deleted.
        assertEquals("20150312081505.jpg", ((TextView) gallery.findViewById(R.id.gallery_title)).getText());
        gallery.findViewById(R.id.gallery_back_btn).performClick();
        Phone.current();
        Phone.idle(100);
        // Seven minus the video leaves six, and the day header on the local tab must show the same
        // count.
        assertEquals(6, grid.getAdapter().getItemCount());
        main.findViewById(R.id.detail_back_btn).performClick();
        Phone.idle(300);
        RecyclerView days = (RecyclerView) main.findViewById(R.id.local_content);
        assertEquals("6", count(main));
    }

    /**
     * Waits for the confirm dialog, asserts that its title names the kind of file being deleted,
     * presses OK and allows a second for the delete to finish.
     */
    private static void confirm(String title) {
        Phone.idle(300);
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm_title)).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm_ok).performClick();
        Phone.idle(1000);
    }

    /**
     * Reads the count label of day 0, the newest day listed.
     */
    private static String count(MainActivity main) {
        return ((TextView) LocalTab.day(main, 0).findViewById(R.id.item_count)).getText().toString();
    }

    /**
     * Checks both halves of a delete: no file left in the directory for its type, and no database
     * row with the same path.
     */
    private static void assertGone(VPFile file) {
        StorageCache storage = StorageCache.getInstance();
        assertFalse(new File(storage.getDirectory(storage.getCurrentId(), file.getFileType()), file.getPath()).exists());
        for (VPFile row : new DaoProvider(RuntimeEnvironment.getApplication()).queryAll()) {
            assertTrue(!row.getPath().equals(file.getPath()));
        }
    }
}
