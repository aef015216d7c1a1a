package com.quameren.icdr.start;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The phone's built-in storage, as a real phone has it: mounted, with the app's external files
 * folder inside it and the free space of the disk under it (Robolectric alone reports it removed,
 * keeps that folder elsewhere and reports no space).
 */
@Implements(Environment.class)
public class HostStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }

    @Implementation
    protected static File getExternalStorageDirectory() {
        File storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files").toFile();
        int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int free = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(storage, blocks, free, free);
        return storage;
    }
}
