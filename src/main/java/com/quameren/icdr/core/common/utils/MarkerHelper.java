package com.quameren.icdr.core.common.utils;

/**
 * Map marker distances per zoom level, for a Web-Mercator map with 256-pixel tiles (levels 1 to
 * 21).
 */
public class MarkerHelper {
    private static final int MIN_LEVEL = 1;
    private static final int MAX_LEVEL = 21;
    /**
     * Metres one pixel covers on the equator at level 0: 2 * PI * 6378137 / 256.
     */
    private static final double METRES_PER_PIXEL_LEVEL_0 = 156543.034;
    /**
     * Screen pixels that one marker collects.
     */
    private static final int COLLECT_PIXELS = 16;

    /**
     * Ground distance in metres that one marker collects at zoomLevel: about COLLECT_PIXELS
     * pixels of the map. Levels outside 1..21 are clamped. The level 21 value is rounded to whole
     * metres (1 m) and doubled for each level out, so it is never 0, strictly decreasing, and
     * each level is exactly twice the next: 2 m at 20, about 1049 km at 1.
     */
    public static long getCollectDistance(int zoomLevel) {
        int level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, zoomLevel));
        long deepest = Math.max(1, Math.round(METRES_PER_PIXEL_LEVEL_0 * COLLECT_PIXELS
                / (1 << MAX_LEVEL)));
        return deepest << (MAX_LEVEL - level);
    }
}
