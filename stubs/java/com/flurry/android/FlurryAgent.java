/*
 * Stand-in for the Flurry analytics agent (the analytics service can't be reached here): a
 * session's start and end go to the log only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryStandIn", "start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryStandIn", "end " + context.getClass().getSimpleName());
    }
}
