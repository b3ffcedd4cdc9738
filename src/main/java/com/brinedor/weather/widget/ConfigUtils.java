/*
 * Reads refresh_enabled through the App singleton, so a call before App.onCreate throws
 * NullPointerException.
 */
package com.brinedor.weather.widget;

/**
 * Build-time switches.
 */
public class ConfigUtils {

    /**
     * Whether the widget refreshes the weather: the bool resource refresh_enabled.
     */
    public static boolean isEnabled() {
        return App.getInstance().getResources().getBoolean(R.bool.refresh_enabled);
    }
}
