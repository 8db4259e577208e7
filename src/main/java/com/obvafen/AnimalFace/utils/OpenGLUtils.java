/*
 * Static check of the device's OpenGL ES support; the private constructor stops instances.
 */
package com.obvafen.AnimalFace.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class OpenGLUtils {

    private OpenGLUtils() {}

    /**
     * True when the device reports OpenGL ES 2.0 or later.
     */
    public static boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0.
        return info.reqGlEsVersion >= 0x20000;
    }
}
