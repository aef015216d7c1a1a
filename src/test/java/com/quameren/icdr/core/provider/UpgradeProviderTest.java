/*
 * Tests UpgradeProvider.downloadNewVersion against a local server that each test starts and stops.
 * Each test writes into a new temporary file and logs, in order, every percent the progress
 * callback reports. When the server publishes 2.0.1 and the app asks from 2.0.0, the bytes must
 * arrive unchanged and the percentages must rise to 100. When the server holds only the version
 * already installed, the status is APK_NOT_FOUND and nothing is written or reported.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.model.user.ApkDownloadStatus;
import com.quameren.icdr.start.PhoneRunner;
import com.quameren.icdr.start.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * How UpgradeProvider takes the upgrade server's download answer.
 */
@RunWith(PhoneRunner.class)
public class UpgradeProviderTest {

    private final UpgradeProvider provider = new UpgradeProvider();
    /**
     * Percentages are kept in arrival order, because the first test checks that each value is
     * larger than the one before.
     */
    private final List<Integer> progress = new ArrayList<Integer>();
    private File target;

    @Before
    public void startServers() throws Exception {
        Servers.start();
        // A new temporary file per test keeps the zero-length check in the second test independent
        // of the first.
        target = File.createTempFile("download", ".apk");
        provider.setUpgradeProgress(new UpgradeProvider.UpgradeProgress() {
            @Override
            public void onUpgradeProgress(int percent) {
                progress.add(percent);
            }
        });
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void newerApkIsWrittenWithProgressUpToTheWhole() throws Exception {
        // Only version 2.0.1 is on the server, which is newer than the 2.0.0 passed below.
        File apk = Servers.apk("iCDR_Device", "2.0.1", 150000);
        assertEquals(ApkDownloadStatus.APK_DOWNLOAD_SUCCEED,
                provider.downloadNewVersion(new FileOutputStream(target), "iCDR_Device", "2.0.0"));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(target.toPath()));
        // The last callback must report exactly 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // A strict greater-than means a repeated percentage, such as 40 then 40, fails the test.
        for (int i = 1; i < progress.size(); i++) {
            assertEquals(true, progress.get(i) > progress.get(i - 1));
        }
    }

    @Test
    public void answerWithoutContentDispositionIsNoApk() throws Exception {
        Servers.apk("iCDR_Device", "2.0.0", 150000);
        assertEquals(ApkDownloadStatus.APK_NOT_FOUND,
                provider.downloadNewVersion(new FileOutputStream(target), "iCDR_Device", "2.0.0"));
        // An empty file and no callbacks show that the provider stops before writing anything.
        assertEquals(0, target.length());
        assertEquals(0, progress.size());
    }
}
