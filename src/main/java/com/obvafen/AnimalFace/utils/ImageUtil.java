/*
 * Chooses a bitmap decode sample factor from the screen density, using density bands built from
 * the platform density constants. The density is stored in a static field that the band helpers
 * read, so preferredSampleSize must store it before it calls them.
 */
package com.obvafen.AnimalFace.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public final class ImageUtil {
    /**
     * Holds the last density passed in, and starts at medium density. The helpers below compare
     * against this value, not against any argument.
     */
    private static int dpi = DisplayMetrics.DENSITY_MEDIUM;

    /**
     * Stores the density in the static dpi that the helpers read. Higher density gives a smaller
     * factor: 100 gives 6, 200 gives 4, 300 gives 3, 480 and above give 1.
     */
    public static void preferredSampleSize(BitmapFactory.Options options, int densityDpi){
        // Must come first, because every isLower and isLarger check below reads this field.
        dpi = densityDpi;
        if(dpi > DisplayMetrics.DENSITY_XXHIGH){
            options.inSampleSize = 1;
        } else if(isLower(DisplayMetrics.DENSITY_LOW, true)) { //ldpi
            options.inSampleSize = 6;
        } else if(isLarger(DisplayMetrics.DENSITY_LOW, false) && isLower(DisplayMetrics.DENSITY_MEDIUM, true)) {//mdpi
            options.inSampleSize = 5;
        } else if(isLarger(DisplayMetrics.DENSITY_MEDIUM, false) && isLower(DisplayMetrics.DENSITY_TV, true)) {//tvdpi
            options.inSampleSize = 4;
        } else if(isLarger(DisplayMetrics.DENSITY_TV, false) && isLower(DisplayMetrics.DENSITY_HIGH, true)) {//hdpi
            // This band covers densities from 213 up to 239, so 220 gives 2 on a large screen and
            // 3 otherwise. Densities from 240 up to 319 fall to the next branch and also give 3.
            options.inSampleSize = isScreeSize(Configuration.SCREENLAYOUT_SIZE_LARGE) ? 2 : 3;
        } else if(isLarger(DisplayMetrics.DENSITY_HIGH, false) && isLower(DisplayMetrics.DENSITY_XHIGH, true)) {//xhdpi
            options.inSampleSize = 3;
        } else if(isLarger(DisplayMetrics.DENSITY_XHIGH, false) && isLower(DisplayMetrics.DENSITY_XXHIGH, true)) {//xxhdpi
            options.inSampleSize = 2;
        } else if(isLarger(DisplayMetrics.DENSITY_XXHIGH, false)) {//xxhdpi
            options.inSampleSize = 1;
        }
    }

    /**
     * If strict is true the bound itself is excluded, and if false it is included. For example,
     * with dpi at 160, isLower(160, true) is false while isLower(160, false) is true.
     */
    private static boolean isLower(int value, boolean strict) {
        return strict ? dpi < value : dpi <= value;
    }

    private static boolean isLarger(int value, boolean strict) {
        return strict ? dpi > value : dpi >= value;
    }

    /**
     * Reads the system Resources configuration, not an activity's. It masks the screen size bits
     * and compares them with the exact size constant, so an extra large screen does not count as
     * large.
     */
    public static boolean isScreeSize(int size) {
        return (Resources.getSystem().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == size;
    }
}
