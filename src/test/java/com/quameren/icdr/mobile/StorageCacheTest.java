package com.quameren.icdr.mobile;

import android.content.Context;
import android.os.Environment;

import com.quameren.icdr.core.processor.CacheProcesser;
import com.quameren.icdr.start.HostCard;
import com.quameren.icdr.start.HostStorage;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * Which volume the app saves to: the one with the most free space, until one is chosen.
 */
@RunWith(PhoneRunner.class)
public class StorageCacheTest {

    private static final long BUILT_IN_FREE = (long) HostStorage.FREE_BLOCKS * ShadowStatFs.BLOCK_SIZE;

    @Test
    public void aFreshInstallSavesToTheVolumeWithTheMostSpaceAndKeepsToIt() {
        File small = HostCard.insert("card-small", BUILT_IN_FREE / 2);
        File large = HostCard.insert("card-large", BUILT_IN_FREE * 2);
        freshInstall();
        StorageCache storage = StorageCache.getInstance();
        String builtIn = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(Arrays.asList(builtIn, small.getPath(), large.getPath()), storage.getStoragePaths());
        assertEquals(large.getPath(), storage.getCurrentPath());
        assertEquals("SD卡存储", storage.getAlias(large.getPath()));
        assertEquals("机身存储", storage.getAlias(builtIn));

        // Once saved, the choice stays although another volume now has more space.
        HostCard.insert("card-larger", BUILT_IN_FREE * 4);
        PhoneRunner.newProcess();
        assertEquals(large.getPath(), StorageCache.getInstance().getCurrentPath());
    }

    @Test
    public void equalSpaceKeepsTheBuiltInStorageAndAGoneChoiceIsMadeAgain() {
        HostCard.insert("card-equal", BUILT_IN_FREE);
        freshInstall();
        String builtIn = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(builtIn, StorageCache.getInstance().getCurrentPath());

        new CacheProcesser(RuntimeEnvironment.getApplication()).setStorageId(0x00090001);
        File large = HostCard.insert("card-large", BUILT_IN_FREE * 2);
        PhoneRunner.newProcess();
        assertEquals(large.getPath(), StorageCache.getInstance().getCurrentPath());
    }

    /** The app starts as just installed: nothing saved yet. */
    private static void freshInstall() {
        RuntimeEnvironment.getApplication().getSharedPreferences(CacheProcesser.CACHE_STORAGE, Context.MODE_PRIVATE)
                .edit().clear().commit();
        PhoneRunner.newProcess();
    }
}
