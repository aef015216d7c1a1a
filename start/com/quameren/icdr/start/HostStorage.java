package com.quameren.icdr.start;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The phone's built-in storage, as a real phone has it: mounted, with the app's external files
 * folder inside it (Robolectric alone reports it removed, and keeps that folder elsewhere).
 */
@Implements(Environment.class)
public class HostStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }

    @Implementation
    protected static File getExternalStorageDirectory() {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files").toFile();
    }
}
