/*
 * Stand-in for Google Analytics v3's EasyTracker: the analytics service is not served here. Each hit
 * is logged under the tag "Analytics" and sent nowhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    /**
     * The context is ignored here; the real EasyTracker reads its configuration from it.
     */
    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        Log.d("Analytics", "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d("Analytics", "stop " + activity.getClass().getSimpleName());
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "event " + hit);
    }
}
