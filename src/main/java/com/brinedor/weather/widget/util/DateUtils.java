/*
 * Turns a forecast day's Unix seconds into a short weekday name for its row.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the forecast rows.
 */
public class DateUtils {

    /**
     * The short weekday name of dt, in Unix seconds, in the default locale and time zone.
     */
    public static String formatWeekday(long dt) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe and cannot be shared
        // across threads.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000L));
    }
}
