package com.quameren.icdr.start;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * SD cards in the phone's slot: each a mounted, removable volume with its free space and the
 * app's files folder on it, which the phone lists after its built-in one among the app's external
 * files folders.
 */
@Implements(className = "android.app.ContextImpl")
public class HostCard extends ShadowContextImpl {

    private static final List<File> folders = new ArrayList<File>();

    @Resetter
    public static void reset() {
        ShadowContextImpl.reset();
        folders.clear();
    }

    /** A card goes into the slot; like a phone's apps, the app sees it from its next start. */
    public static File insert(String name, long freeBytes) {
        Context context = RuntimeEnvironment.getApplication();
        File card = RuntimeEnvironment.getTempDirectory().createIfNotExists(name).toFile();
        StorageVolume volume = new StorageVolumeBuilder(name, card, name, Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build();
        shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(volume);
        int blocks = (int) Math.min(Integer.MAX_VALUE, freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(card, blocks, blocks, blocks);
        File folder = new File(card, "Android/data/" + context.getPackageName() + "/files");
        folder.mkdirs();
        folders.add(folder);
        return card;
    }

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        List<File> all = new ArrayList<File>();
        for (File folder : super.getExternalFilesDirs(type)) {
            all.add(folder);
        }
        all.addAll(folders);
        return all.toArray(new File[all.size()]);
    }
}
