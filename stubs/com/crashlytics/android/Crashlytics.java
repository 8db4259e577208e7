/*
 * Stand-in for the Crashlytics crash-reporting service, which can't be had here: start() only
 * accepts the context and does nothing; no report is collected or sent.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
