/*
 * Checks the in-place sorts that CollectionUtils applies to VPFile lists. The files are built from
 * names that carry a start time and, after a hyphen, an edit time. Each test builds the files,
 * sorts them and compares the resulting order of total names.
 */
package com.quameren.icdr.core.common.utils;

import com.quameren.icdr.core.dao.VPFile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CollectionUtilsTest {

    /** A day lists its files newest first, and a file's edited copies newest edit first, before it. */
    @Test
    public void filesOrderByTimeThenEditTime() {
        List<VPFile> files = files("20150312081600", "20150312081600-1500", "20150312091000",
                "20150312081600-900", "20150311235959");
        // Edit time 1500 lands before 900, so edit times compare as numbers; compared as text,
        // "900" would come first.
        CollectionUtils.sortByFileNameWithEditTime(files);
        assertEquals(Arrays.asList("20150312091000", "20150312081600-1500", "20150312081600-900",
                "20150312081600", "20150311235959"), names(files));
        // Run on the already sorted list, the inverse sort gives exactly the reversed order.
        CollectionUtils.sortInverseByFileNameWithEditTime(files);
        assertEquals(Arrays.asList("20150311235959", "20150312081600", "20150312081600-900",
                "20150312081600-1500", "20150312091000"), names(files));
    }

    /** The map plays a day's files from the earliest on. */
    @Test
    public void inverseByFileNamePutsTheEarliestFirst() {
        List<VPFile> files = files("20150312091000", "20150312081600", "20150312101500");
        CollectionUtils.sortInverseByFileName(files);
        assertEquals(Arrays.asList("20150312081600", "20150312091000", "20150312101500"), names(files));
    }

    private static List<VPFile> files(String... totalNames) {
        List<VPFile> files = new ArrayList<VPFile>();
        for (String totalName : totalNames) {
            // A name without a hyphen gives one part, so that file gets an empty edit time.
            String[] parts = totalName.split("-");
            VPFile file = new VPFile();
            file.setFileName(parts[0]);
            file.setEditTime(parts.length > 1 ? parts[1] : "");
            files.add(file);
        }
        return files;
    }

    private static List<String> names(List<VPFile> files) {
        List<String> names = new ArrayList<String>();
        for (VPFile file : files) {
            // The expected strings have the same form as the input names, so getTotalName must
            // rejoin file name and edit time with the hyphen.
            names.add(file.getTotalName());
        }
        return names;
    }
}
