/*
 * Writes each event at info level under the AnalyticsLogger tag; nothing else is done with it.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this project: it only writes each
 * event to the log.
 */
public class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
