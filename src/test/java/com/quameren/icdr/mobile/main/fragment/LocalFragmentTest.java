/*
 * Exercises the local tab: the day list built from recordings on the phone, the day's detail grid
 * with its type filter and select mode, and the mapping of cells to files after a newer day is
 * inserted above. Files are seeded with Recordings.onPhone before LocalTab.open. The helpers
 * choose a filter through the type popup and read a TextView's text under a parent view.
 */
package com.quameren.icdr.mobile.main.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.start.LocalTab;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local tab: the recordings on the phone by day, and a day's detail.
 */
@RunWith(PhoneRunner.class)
public class LocalFragmentTest {

    @Test
    public void daysListTheRecordingsAndMoreOpensTheDayWithItsFilterAndSelection() throws IOException {
        // Eight photos from 08:15:00 to 08:15:07 and a video at 08:16:00 fall on the 12th, and one
        // more recording falls on the 11th, giving two days with nine files on the first.
        for (int i = 0; i < 8; i++) {
            Recordings.onPhone("2015031208150" + i, 3, 0, 0, 0);
        }
        Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        Recordings.onPhone("20150311090000", 2, 1, 0, 0);
        MainActivity main = LocalTab.open();

        RecyclerView days = (RecyclerView) main.findViewById(R.id.local_content);
        // Days are sections, newest first, so 12 March is at index 0 and 11 March at index 1.
        assertEquals(2, days.getAdapter().getItemCount());
        View header = LocalTab.day(main, 0).findViewById(R.id.header_id);
        assertEquals("2015年03月12日", text(header, R.id.item_title));
        assertEquals("9", text(header, R.id.item_count));
        assertEquals("08:16:00", text(LocalTab.cell(main, 0, 0), R.id.item_title));
        // Cell 7 is 08:15:01 because cells run newest first after the 08:16:00 video.
        assertEquals("08:15:01", text(LocalTab.cell(main, 0, 7), R.id.item_title));
        assertEquals("2015年03月11日", text(LocalTab.day(main, 1).findViewById(R.id.header_id), R.id.item_title));

        LocalTab.cell(main, 0, 8).performClick();
        Phone.idle(500);
        assertEquals("2015年03月12日", text(main.getWindow().getDecorView(), R.id.detail_content_type_sp));
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.detail_upload_more_vps_content);
        // The detail holds all nine files of the day.
        assertEquals(9, grid.getAdapter().getItemCount());
        filter(main, R.id.detail_content_type_video);
        // The video filter leaves the single 08:16:00 video, and the photo filter leaves the eight
        // photos.
        assertEquals(1, grid.getAdapter().getItemCount());
        filter(main, R.id.detail_content_type_pic);
        assertEquals(8, grid.getAdapter().getItemCount());
        // Switching back to all makes the selection positions below index the full list again.
        filter(main, R.id.detail_content_type_all);

        main.findViewById(R.id.detail_content_select_btn).performClick();
        Phone.idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.detail_dialog_ud).getVisibility());
        // Positions 0 to 2 are the video and the two newest photos, which the count label reports
        // as one video and two photos.
        for (int i = 0; i < 3; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Phone.idle(100);
        }
        assertEquals("已选择 1 个视频; 2 张图片", text(main.getWindow().getDecorView(), R.id.detail_content_selected_count));
    }

    /** A recording of a newer day that lands above the days listed keeps their cells opening their own files. */
    @Test
    public void aDayListedBeforeANewerDayLandsStillOpensItsOwnFiles() throws IOException {
        Recordings.onPhone("20150311090000", 1, 1, 0, 0);
        MainActivity main = LocalTab.open();
        // Added after the tab opened and passed to the fragment through onAdd, so the newer day
        // lands above the already listed one.
        VPFile newer = Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        main.getLocalFragment().onAdd(newer);
        Phone.idle(500);

        // The older day is pushed down to index 1.
        assertEquals("2015年03月11日", text(LocalTab.day(main, 1).findViewById(R.id.header_id), R.id.item_title));
        LocalTab.cell(main, 1, 0).performClick();
        Activity gallery = Phone.follow(3000);
        // Its first cell must still open its own file, the 11 March recording.
        assertEquals("20150311090000.mp4", text(gallery.getWindow().getDecorView(), R.id.gallery_title));
    }

    /**
     * Opens the type dropdown, then clicks the option with the given id in the latest popup; each
     * idle lets the popup show or the grid refilter.
     */
    private static void filter(MainActivity main, int type) {
        main.findViewById(R.id.detail_content_type_sp).performClick();
        Phone.idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(type).performClick();
        Phone.idle(300);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
