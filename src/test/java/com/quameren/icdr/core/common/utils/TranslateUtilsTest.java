/*
 * Checks how TranslateUtils names a file cut from a recording, and how it turns a downloaded
 * TransferFile into a VPFile.
 */
package com.quameren.icdr.core.common.utils;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.remote.TransferFile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TranslateUtilsTest {

    @Test
    public void aCutOrAStillIsNamedByTheTimeItStartsAt() {
        // The offset is in milliseconds and the fraction of a second is dropped: 08:16:00 plus
        // 2999 ms gives 08:16:02.
        assertEquals("20150312081602", TranslateUtils.extractNewFileName(named("20150312081600"), 2999));
        assertEquals("20150313000001", TranslateUtils.extractNewFileName(named("20150312235959"), 2000));
        // 2015 is not a leap year, so 23:59:30 on 28 February plus 45 s falls on 1 March.
        assertEquals("20150301000015", TranslateUtils.extractNewFileName(named("20150228235930"), 45000));
    }

    @Test
    public void aDownloadedFileStartsWithNoEditTime() {
        TransferFile transfer = new TransferFile();
        transfer.fid = 7;
        transfer.fileType = 2;
        transfer.fileName = "20150312081600";
        transfer.fileSuffix = ".mp4";
        transfer.latitude = 31.2304;
        transfer.longitude = 121.4737;
        transfer.fileSize = 2048;
        VPFile file = TranslateUtils.TransferFile2VPFile(transfer);
        assertEquals("", file.getEditTime());
        // The path joins the file name and the suffix. The type and the longitude carry over
        // unchanged.
        assertEquals("20150312081600.mp4", file.getPath());
        assertEquals(2, file.getFileType().intValue());
        assertEquals(121.4737, file.getLongitude(), 0);
    }

    private static VPFile named(String fileName) {
        VPFile file = new VPFile();
        file.setFileName(fileName);
        return file;
    }
}
