/*
 * Reacts to package install and removal broadcasts for the main weather app's package and ignores
 * every other package. On the first recorded install it sets a persistent flag, logs an event and
 * tells WidgetProvider to show the settings icon and the weather click target. When AppStateUtils
 * reports the main app active, it also launches that app and starts the periodic refresh. On
 * removal it logs an event and tells WidgetProvider to fall back to the logo icon and the plain
 * widget click target.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.PrefsHelper;

/*
  *  主app安装接收器
 */
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The package name comes from the data URI's scheme-specific part, so an intent without
        // data is dropped here.
        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();

            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        // The "first_installed" flag lets this branch run only once; a later
                        // reinstall finds the flag already true and does nothing.
                        if (!PrefsHelper.getBoolean(context, "first_installed", false)) {
                            PrefsHelper.putBoolean(context, "first_installed", true);
                            AnalyticsLogger.logEvent("激活天气主app");
                            // 激活，刷新appwidget显示 背景可点击跳转
                            WidgetProvider.sendAction(context, "com.weather.widget.WeatherForecastWidgetFree.INSTALLED_MAINAPP");
                            if (AppStateUtils.isMainAppActive(context)) {
                                PackageManager packageManager = context.getPackageManager();
                                try {
                                    Intent mainApp = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                    // NEW_TASK is needed because a receiver's context has no
                                    // activity task to start into.
                                    mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(mainApp);
                                } catch (Exception e) {

                                }
                                // Reached whether or not the launch above threw, because its
                                // exception is caught and ignored.
                                PeriodicRefreshReceiver.startPeriodicRefresh(context);
                            }
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        AnalyticsLogger.logEvent("移除主天气app");
                        WidgetProvider.sendAction(context, "com.weather.widget.WeatherForecastWidgetFree.REMOVE_MAINAPP");
                    }
                    break;
            }
        }
    }
}
