/*
 * Stand-in for Google Analytics v3's EasyTracker: the app-wide Tracker. Hits go to the log only.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private EasyTracker() {
        super("easy_tracker");
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }
}
