/*
 * Stores three VPFile rows through DaoProvider and checks how the queries split them by file type.
 * Types 1 and 2 come back from queryVideo and type 3 from queryPic. After deleteVPs removes one
 * video, queryVideo no longer lists it and queryItem returns null for it.
 */
package com.quameren.icdr.core.provider;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.start.PhoneRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(PhoneRunner.class)
public class DaoProviderTest {

    @Test
    public void videosAreTypesOneAndTwoAndPhotosTypeThree() {
        DaoProvider dao = new DaoProvider(RuntimeEnvironment.getApplication());
        VPFile normal = row("20150312081600", 1);
        dao.addOrReplaceVp(normal);
        dao.addOrReplaceVp(row("20150312081700", 2));
        dao.addOrReplaceVp(row("20150312081500", 3));
        assertEquals(Arrays.asList("20150312081600", "20150312081700"), names(dao.queryVideo()));
        assertEquals(Arrays.asList("20150312081500"), names(dao.queryPic()));

        dao.deleteVPs(normal);
        assertEquals(Arrays.asList("20150312081700"), names(dao.queryVideo()));
        assertNull(dao.queryItem(normal));
    }

    /**
     * Builds a row for the given type; type 3 gets a .jpg suffix and every other type gets .mp4.
     */
    private static VPFile row(String name, int type) {
        VPFile file = new VPFile();
        file.setFileName(name);
        file.setFileType(type);
        file.setFileSuffix(type == 3 ? ".jpg" : ".mp4");
        file.setEditTime("");
        return file;
    }

    /**
     * Rows are reduced to their names, so one assertEquals checks both the order and the content
     * of a query.
     */
    private static List<String> names(List<VPFile> files) {
        List<String> names = new ArrayList<String>();
        for (VPFile file : files) {
            names.add(file.getFileName());
        }
        return names;
    }
}
