/*
 * Checks that the LocalProcesser listing holds only recordings whose files exist on the current
 * storage. It puts a video and two photos on the phone and deletes one photo's file. It writes one
 * more photo straight into the storage directory, then queries and compares what
 * onSectionListQueried delivers.
 */
package com.quameren.icdr.core.processor;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.start.Phone;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(PhoneRunner.class)
public class LocalProcesserTest {

    @Test
    public void theListingKeepsOnlyRowsWhoseFileIsOnTheStorage() throws Exception {
        StorageCache storage = StorageCache.getInstance();
        VPFile video = Recordings.onPhone("20150312081600", 1, 1, 0, 0);
        VPFile photo = Recordings.onPhone("20150312081500", 3, 0, 0, 0);
        VPFile gone = Recordings.onPhone("20150312081400", 3, 0, 0, 0);
        // The delete is asserted, so the missing-file case is in place before the query.
        assertTrue(new File(storage.getPath(gone)).delete());
        // This file, placed straight in the directory, must not appear in the listing either.
        Recordings.photo(storage.getDirectory(storage.getCurrentId(), 3), "20150312081300");

        final List<VPFile> listed = new ArrayList<VPFile>();
        LocalProcesser processer = new LocalProcesser(RuntimeEnvironment.getApplication());
        processer.onCreate();
        // Only the listing callback matters here; the other callbacks are left empty.
        processer.setLocalProcesserListener(new LocalProcesser.LocalProcesserListener() {
            @Override
            public void onSectionListQueried(ArrayList<VPFile> vpFiles) {
                listed.addAll(vpFiles);
            }

            @Override
            public void onAdd(VPFile vpFile) {
            }

            @Override
            public void onSaveEdit(VPFile newVideo, boolean result) {
            }

            @Override
            public void onSaveCapture(VPFile newVideo, boolean result) {
            }

            @Override
            public void onRemove(VPFile vpFile) {
            }

            @Override
            public void onPreUploadChecked(int checkResult) {
            }
        });
        processer.queryVPs();
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !listed.isEmpty();
            }
        }, 5000));
        // The size is checked right after the first callback, so the whole listing must arrive in
        // one call: the video and the kept photo.
        assertEquals(2, listed.size());
        assertTrue(listed.contains(video));
        assertTrue(listed.contains(photo));
        // Pairs with the onCreate above.
        processer.onDestroy();
    }
}
