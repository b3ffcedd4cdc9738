/*
 * Answers two yes/no questions the widget depends on: whether the main app package is installed
 * and enabled, asked of the package manager, and whether a connected network exists, asked of
 * ConnectivityManager.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the main app and of the device that the widget depends on.
 */
public class AppStateUtils {
    private static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    /**
     * Whether the main app is installed and enabled.
     */
    public static boolean isMainAppActive(Context context) {
        try {
            // An installed but disabled app counts as inactive; a missing one throws
            // NameNotFoundException, which is answered as false.
            return context.getPackageManager().getApplicationInfo(MAIN_APP_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether a refresh can reach the weather server: the device has a connected network.
     */
    public static boolean isRefreshAllowed(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, so that check comes first; a network that
        // exists but is not connected also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
