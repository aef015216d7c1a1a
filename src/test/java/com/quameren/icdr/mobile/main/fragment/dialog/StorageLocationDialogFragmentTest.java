package com.quameren.icdr.mobile.main.fragment.dialog;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.mobile.main.activity.MainActivity;
import com.quameren.icdr.start.HostCard;
import com.quameren.icdr.start.LocalTab;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * The storage location chosen in the sliding panel.
 */
@RunWith(PhoneRunner.class)
public class StorageLocationDialogFragmentTest {

    @Test
    public void listsTheVolumesAndKeepsTheChosenOne() {
        File card = HostCard.insert("sdcard1", 1L << 30);
        PhoneRunner.newProcess();
        MainActivity main = LocalTab.open();
        ListView list = openDialog(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("机身存储", ((TextView) list.getChildAt(0)).getText());
        assertEquals("SD卡存储", ((TextView) list.getChildAt(1)).getText());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                StorageCache.getInstance().getCurrentPath());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Phone.idle(300);
        assertEquals("设置存储位置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(card.getPath(), StorageCache.getInstance().getCurrentPath());

        PhoneRunner.newProcess();
        assertEquals(card.getPath(), StorageCache.getInstance().getCurrentPath());
    }

    private static ListView openDialog(MainActivity main) {
        main.findViewById(R.id.sliding_panel_toggle_btn).performClick();
        Phone.idle(500);
        main.findViewById(R.id.sliding_connect_setting).performClick();
        Phone.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ListView) dialog.findViewById(android.R.id.list);
    }
}
