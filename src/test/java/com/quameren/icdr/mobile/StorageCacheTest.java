/*
 * Checks how StorageCache picks the volume the app saves to and how it remembers that choice. The
 * volumes come from HostCard and HostStorage, and PhoneRunner.newProcess stands in for a process
 * restart. freshInstall clears the CacheProcesser preferences and then restarts, so StorageCache
 * chooses again. A later restart without clearing shows whether the saved choice is read back. The
 * two nested shadows are applied per test through @Config: one reports storage as unmounted, the
 * other puts a null first in the app's folder list.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Which volume the app saves to: the one with the most free space, until one is chosen.
 */
@RunWith(PhoneRunner.class)
public class StorageCacheTest {

    /**
     * Built-in free space in bytes is FREE_BLOCKS times the shadow block size. Cards are sized as
     * halves or multiples of it, so their order by free space is known in advance.
     */
    private static final long BUILT_IN_FREE = (long) HostStorage.FREE_BLOCKS * ShadowStatFs.BLOCK_SIZE;

    @Test
    public void aFreshInstallSavesToTheVolumeWithTheMostSpaceAndKeepsToIt() {
        File small = HostCard.insert("card-small", BUILT_IN_FREE / 2);
        File large = HostCard.insert("card-large", BUILT_IN_FREE * 2);
        freshInstall();
        StorageCache storage = StorageCache.getInstance();
        String builtIn = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Paths are listed with built-in storage first and then cards in the order they were
        // inserted, whatever their free space.
        assertEquals(Arrays.asList(builtIn, small.getPath(), large.getPath()), storage.getStoragePaths());
        // The chosen card has twice the built-in space, ahead of the built-in storage and the
        // half-sized card.
        assertEquals(large.getPath(), storage.getCurrentPath());
        assertEquals("SD卡存储", storage.getAlias(large.getPath()));
        assertEquals("机身存储", storage.getAlias(builtIn));

        // Once saved, the choice stays although another volume now has more space.
        HostCard.insert("card-larger", BUILT_IN_FREE * 4);
        // A restart without clearing preferences, so the saved choice is read back even though
        // card-larger now has four times the space.
        PhoneRunner.newProcess();
        assertEquals(large.getPath(), StorageCache.getInstance().getCurrentPath());
    }

    @Test
    public void equalSpaceKeepsTheBuiltInStorageAndAGoneChoiceIsMadeAgain() {
        // This card has exactly the built-in free space, so the tie must leave the built-in
        // storage chosen.
        HostCard.insert("card-equal", BUILT_IN_FREE);
        freshInstall();
        String builtIn = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(builtIn, StorageCache.getInstance().getCurrentPath());

        // Overwrites the saved storage id with another value before the restart. The test then
        // expects the choice to be made again by free space, which picks the card with twice the
        // built-in space.
        new CacheProcesser(RuntimeEnvironment.getApplication()).setStorageId(0x00090001);
        File large = HostCard.insert("card-large", BUILT_IN_FREE * 2);
        PhoneRunner.newProcess();
        assertEquals(large.getPath(), StorageCache.getInstance().getCurrentPath());
    }

    @Test
    public void theVolumesAreFoundAgainAfterTheMainScreenClosed() {
        File large = HostCard.insert("card-large", BUILT_IN_FREE * 2);
        freshInstall();
        // As the main screen closes; the process lives on and the app is opened again.
        MainApplication.getInstance().destroy();
        // The current path is still right with no restart and no cleared preferences after
        // MainApplication.destroy.
        assertEquals(large.getPath(), StorageCache.getInstance().getCurrentPath());
    }

    @Test
    @Config(shadows = StorageCacheTest.Unmounted.class)
    public void unmountedStorageOffersNoVolume() {
        freshInstall();
        // With the state reported as MEDIA_UNMOUNTED, no volume is listed and storage counts as
        // unavailable.
        assertTrue(StorageCache.getInstance().getStoragePaths().isEmpty());
        assertFalse(StorageCache.getInstance().isStorageAvailable());
    }

    @Test
    @Config(shadows = StorageCacheTest.CardFolderUnavailable.class)
    public void aCardWhoseFolderIsUnavailableIsSkipped() {
        File large = HostCard.insert("card-large", BUILT_IN_FREE * 2);
        freshInstall();
        StorageCache storage = StorageCache.getInstance();
        assertEquals(large.getPath(), storage.getCurrentPath());
        // Type 1 resolves to files/protect under the card's own app folder. This shows the card
        // was matched to its folder even though a null came first in the list.
        assertEquals(new File(large, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()
                + "/files/protect"), storage.getDirectory(storage.getCurrentId(), 1));
    }

    @Test
    public void noFileIsFoundWhereItsFolderCannotBeMade() throws Exception {
        freshInstall();
        // A file named ICDR stands where the app's folder goes.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ICDR").createNewFile());
        StorageCache storage = StorageCache.getInstance();
        // fileExists must answer false, rather than fail, when a plain file blocks the folder it
        // would look in.
        assertFalse(storage.fileExists(storage.getCurrentId(), "20150312081600.mp4", 1, 10));
    }

    /** The phone's storage is not mounted, e.g. while it is shared over USB. */
    @Implements(Environment.class)
    public static class Unmounted extends HostStorage {
        @Implementation
        protected static String getExternalStorageState() {
            // Only the storage state is replaced; the rest comes from HostStorage.
            return Environment.MEDIA_UNMOUNTED;
        }
    }

    /** As Android lists it, a null stands among the app's folders for a volume not
     * available now (here the first). */
    @Implements(className = "android.app.ContextImpl")
    public static class CardFolderUnavailable extends HostCard {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The result is copied into an ArrayList because the list from Arrays.asList has a
            // fixed size and cannot take add.
            List<File> folders = new ArrayList<File>(Arrays.asList(super.getExternalFilesDirs(type)));
            folders.add(0, null);
            return folders.toArray(new File[folders.size()]);
        }
    }

    /** The app starts as just installed: nothing saved yet. */
    private static void freshInstall() {
        // commit writes synchronously, so the cleared preferences are on disk before newProcess
        // reads them; apply could still be pending.
        RuntimeEnvironment.getApplication().getSharedPreferences(CacheProcesser.CACHE_STORAGE, Context.MODE_PRIVATE)
                .edit().clear().commit();
        PhoneRunner.newProcess();
    }
}
