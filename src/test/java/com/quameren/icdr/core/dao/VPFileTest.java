/*
 * Checks what VPFile derives from its fields, and what survives copy() and a Parcel round trip.
 * Both tests start from the video built by video(), which has a fresh VPBean and a storage id.
 * They then read back the names, the tag, the position flag and the bean.
 */
package com.quameren.icdr.core.dao;

import android.os.Parcel;

import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(PhoneRunner.class)
public class VPFileTest {

    private static VPFile video() {
        VPFile file = new VPFile(new VPBean(), 65537);
        file.setFid(7);
        file.setFileType(1);
        file.setFileName("20150312081530");
        file.setFileSuffix(".mp4");
        file.setLatitude(31.2304);
        file.setLongitude(121.4737);
        file.setFileSize(2048L);
        return file;
    }

    @Test
    public void namesTieTheRowToItsFile() {
        VPFile file = video();
        assertEquals("20150312081530.mp4", file.getPath());
        assertEquals("20150312081530.mp4", file.getOrignalName());
        // The tag is the first eight digits of the file name, the day.
        assertEquals("20150312", file.getTag());
        assertTrue(file.LLtitudeAvailable());

        // An edited copy is a new row, with its own file name and no position of its own.
        VPFile edited = file.copy();
        edited.setEditTime("1426119000000");
        edited.setLatitude(0.0);
        edited.setLongitude(0.0);
        assertNull(edited.getBean().getId());
        // The edit time joins the name after a hyphen, while getOrignalName still gives the
        // source's name and suffix.
        assertEquals("20150312081530-1426119000000.mp4", edited.getPath());
        assertEquals("20150312081530.mp4", edited.getOrignalName());
        assertNotEquals(file.getTotalName(), edited.getTotalName());
        // Zero latitude and longitude count as no position.
        assertFalse(edited.LLtitudeAvailable());
        assertNotEquals(file, edited);
    }

    @Test
    public void parcelKeepsEveryField() {
        VPFile file = video();
        file.getBean().setId(12L);
        file.setEditTime("1426119000000");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(file, 0);
        // Writing leaves the position at the end of the data, so it is reset to 0 before reading
        // back.
        parcel.setDataPosition(0);
        VPFile back = parcel.readParcelable(VPFile.class.getClassLoader());
        // Equality and hashCode hold after the round trip, and the storage id, bean id, path and
        // AMap position checked below come through too.
        assertEquals(file, back);
        assertEquals(file.hashCode(), back.hashCode());
        assertEquals(65537, back.getStorageId());
        assertEquals(Long.valueOf(12), back.getBean().getId());
        assertEquals(file.getPath(), back.getPath());
        assertEquals(file.getAMapGps(), back.getAMapGps());
    }
}
