package com.obvafen.AnimalFace.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

public final class ImageUtil {
    private static int dpi = 160;

    /**
     * Stores the size in the static dpi that the helpers read. Higher density gives a smaller
     * factor: 100 gives 6, 200 gives 4, 300 gives 3, 480 and above give 1.
     */
    public static void preferredSampleSize(BitmapFactory.Options options, int preferredSize){
        dpi = preferredSize;
        if(dpi > 480){
            options.inSampleSize = 1;
        } else if(isLower(120, true)) { //ldpi
            options.inSampleSize = 6;
        } else if(isLarger(120, false) && isLower(160, true)) {//mdpi
            options.inSampleSize = 5;
        } else if(isLarger(160, false) && isLower(213, true)) {//tvdpi
            options.inSampleSize = 4;
        } else if(isLarger(213, false) && isLower(240, true)) {//hdpi
            // Large-layout screens in this band get 2 instead of 3. This reads the system
            // configuration, not an activity's.
            options.inSampleSize = isScreeSize(Configuration.SCREENLAYOUT_SIZE_LARGE) ? 2 : 3;
        } else if(isLarger(240, false) && isLower(320, true)) {//xhdpi
            options.inSampleSize = 3;
        } else if(isLarger(320, false) && isLower(480, true)) {//xxhdpi
            options.inSampleSize = 2;
        } else if(isLarger(480, false)) {//xxhdpi
            options.inSampleSize = 1;
        }
    }

    private static boolean isLower(int value, boolean strict) {
        return strict ? dpi < value : dpi <= value;
    }

    private static boolean isLarger(int value, boolean strict) {
        return strict ? dpi > value : dpi >= value;
    }

    public static boolean isScreeSize(int size) {
        return (Resources.getSystem().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == size;
    }
}
