/*
 * Caches custom typefaces loaded from assets and applies them to text views, either to one view or
 * to several views found by id under a parent. It also has a quick shape check for text that might
 * be JSON.
 */
package com.obvafen.AnimalFace.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class TextUtils {

    /**
     * Keyed by asset path and shared for the whole process, so each font is created from assets at
     * most once after it loads without error.
     */
    private static HashMap<String, Typeface> typefaceHashMap = new HashMap<String, Typeface>();

    public static final String RALEWAY_SEMIBOLD = "fonts/Raleway_SemiBold.otf";
    public static final String RALEWAY_HEAVY = "fonts/Raleway_Heavy.ttf";
    public static final String THIRSTY_ROUGH_BLACK_TWO = "fonts/ThirstyRoughBlackTwo.otf";

    public static Typeface getTypeface(Context context, String typeface) {
        if (!typefaceHashMap.containsKey(typeface)) {
            try {
                Typeface tf = Typeface.
                        createFromAsset(context.getAssets(), typeface);
                // Only a typeface that was created without error is stored. After a failure, this
                // call returns null and the next call tries to load it again.
                typefaceHashMap.put(typeface, tf);
            }catch(RuntimeException e) {
                e.printStackTrace();
                Toast.makeText(context, "Your device does not a support custom typeface!", Toast.LENGTH_LONG).show();
            }
        }
        return typefaceHashMap.get(typeface);
    }

    public static void setTypeface(Context context, String typeface, View v) {
        // Null views and views that are not TextViews are skipped silently.
        if (v != null && v instanceof TextView) {
            Typeface tf = getTypeface(context, typeface);
            ((TextView)v).setTypeface(tf);
        }
    }

    public static void setTypeface(View parent, String typeface, int... viewIds) {
        if (parent != null) {
            Context context = parent.getContext();
            // Any id not found under the parent gives a null view, which the single-view overload
            // skips.
            for (int i = 0; i < viewIds.length; i++) {
                View v = parent.findViewById(viewIds[i]);
                TextUtils.setTypeface(context, typeface, v);
            }
        }
    }

    /**
     * Checks only the outer characters: the text "null", or text that starts and ends with a
     * matching bracket pair. The content is not parsed, so "{x}" passes and "[1" fails.
     */
    public static boolean mayBeJSON(String string) {
        return string != null && ("null".equals(string) ||
                (string.startsWith("[") && string.endsWith("]")) || (string.startsWith("{") && string.endsWith("}")));
    }

}
