/*
 * Tests the storage-location dialog opened from the sliding panel. It inserts a card, picks it as
 * the location, and checks that the choice shows in StorageCache and survives a new app process.
 * It then checks that a still captured in the gallery is written under the card, can be opened
 * from there, and is deleted from there along with its database row.
 */
package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.start.HostCard;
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
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The storage location chosen in the sliding panel, where new files then go.
 */
@RunWith(PhoneRunner.class)
public class StorageLocationDialogFragmentTest {

    @Test
    public void listsTheVolumesAndKeepsTheChosenOneForNewFiles() throws IOException {
        Recordings.onPhone("20150312081600", 1, 3, 0, 0);
        // Inserts a card of 1L << 30 = 1073741824 bytes.
        File card = HostCard.insert("sdcard1", 1L << 30);
        // Starts a new app process after the card is inserted, so the volumes are listed from this
        // process onward.
        PhoneRunner.newProcess();
        MainActivity main = LocalTab.open();
        ListView list = openDialog(main);
        // Two entries, phone storage first and card second; before any choice, the current path is
        // the external storage directory.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("机身存储", ((TextView) list.getChildAt(0)).getText());
        assertEquals("SD卡存储", ((TextView) list.getChildAt(1)).getText());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                StorageCache.getInstance().getCurrentPath());

        // Position 1 and id 1 select the card entry.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Phone.idle(300);
        assertEquals("设置存储位置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(card.getPath(), StorageCache.getInstance().getCurrentPath());

        // A further new process must read back the card path, so the choice is persisted.
        PhoneRunner.newProcess();
        assertEquals(card.getPath(), StorageCache.getInstance().getCurrentPath());

        // A still captured now lands on the card, and opens and is deleted from there.
        main = LocalTab.open();
        LocalTab.cell(main, 0, 0).performClick();
        Activity gallery = Phone.follow(3000);
        assertTrue(LocalTab.capture(gallery, 1000));
        DaoProvider rows = new DaoProvider(RuntimeEnvironment.getApplication());
        VPFile still = rows.queryPic().get(0);
        StorageCache storage = StorageCache.getInstance();
        // Builds the file's path from the current volume's directory and the row's relative path.
        File file = new File(storage.getDirectory(storage.getCurrentId(), 3), still.getPath());
        assertTrue(file.exists());
        // The path prefix confirms the still was written on the card.
        assertTrue(file.getPath().startsWith(card.getPath()));

        gallery.findViewById(R.id.gallery_back_btn).performClick();
        Phone.current();
        Phone.idle(500);
        // Reopening the first cell loads the still back from the card.
        LocalTab.cell(main, 0, 0).performClick();
        gallery = Phone.follow(3000);
        assertEquals(still.getFileName() + ".jpg", ((TextView) gallery.findViewById(R.id.gallery_title)).getText());
        // Glide loads the picture off the main thread.
        final ImageView picture = (ImageView) gallery.findViewById(R.id.vp_pic);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        }, 5000));
        gallery.findViewById(R.id.vp_delete).performClick();
        Phone.idle(300);
        // Confirms the delete in the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm_ok).performClick();
        Phone.idle(1000);
        assertFalse(file.exists());
        // Both the file on the card and its picture row are gone.
        assertEquals(0, rows.queryPic().size());
    }

    /**
     * Opens the sliding panel, taps its setting entry, and returns the list from the newest
     * dialog; each tap is followed by a 500 ms idle so the next view exists.
     */
    private static ListView openDialog(MainActivity main) {
        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(500);
        main.findViewById(R.id.sliding_connect_setting).performClick();
        Phone.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ListView) dialog.findViewById(android.R.id.list);
    }
}
