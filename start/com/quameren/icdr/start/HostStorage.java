package com.quameren.icdr.start;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The phone's built-in storage, as a real phone has it: mounted, with free space, and with the
 * app's external files folder inside it (Robolectric alone reports it removed and empty, and
 * keeps that folder elsewhere).
 */
@Implements(Environment.class)
public class HostStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }

    /** Free space of the phone's storage: 4 GB of 4 KB blocks. */
    public static final int FREE_BLOCKS = 1024 * 1024;

    @Implementation
    protected static File getExternalStorageDirectory() {
        File directory = RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files").toFile();
        ShadowStatFs.registerStats(directory, 2 * FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        return directory;
    }
}
