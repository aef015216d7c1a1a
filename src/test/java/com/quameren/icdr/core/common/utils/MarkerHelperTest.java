/*
 * Checks how MarkerHelper.getCollectDistance depends on the map zoom level.
 */
package com.quameren.icdr.core.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MarkerHelperTest {

    @Test
    public void distancesShrinkWithEachZoomLevelAndNeverReachZero() {
        // Each level from 1 to 20 is compared with the next, so distances fall strictly from level
        // 1 to 21 and stay above zero.
        for (int level = 1; level < 21; level++) {
            long here = MarkerHelper.getCollectDistance(level);
            long closer = MarkerHelper.getCollectDistance(level + 1);
            assertTrue(closer > 0);
            assertTrue(here > closer);
        }
        // Past the ends the values repeat: level 30 gives level 21's distance and level 0 gives
        // level 1's.
        assertEquals(MarkerHelper.getCollectDistance(21), MarkerHelper.getCollectDistance(30));
        assertEquals(MarkerHelper.getCollectDistance(1), MarkerHelper.getCollectDistance(0));
        // At street level (16) a marker collects a few tens of metres.
        long street = MarkerHelper.getCollectDistance(16);
        assertTrue(street >= 10 && street <= 100);
    }
}
