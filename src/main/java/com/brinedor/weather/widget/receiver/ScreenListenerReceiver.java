/*
 * On screen-on, refreshes the weather at most once per ten-minute cooldown, tracked by a timestamp
 * stored under "screen_on". When the main app is active it restarts the periodic refresh, which
 * fetches at once. Otherwise it broadcasts the widget's refresh-click action, which shows the
 * progress indicator and also restarts the refresh. Screen-off is received but does nothing.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * 锁屏广播接收器
 */
public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";
    /**
     * 10 × 60 × 1000 = 600,000 ms. The stored time defaults to 0, so the first screen-on always
     * passes. If the last refresh was at 1,000,000 and now is 1,500,000, the gap of 500,000 is too
     * short and nothing happens. If the wall clock moves backwards, the gap goes negative and
     * refreshes stop until the clock passes the stored time plus 600,000.
     */
    private static final long REFRESH_COOLDOWN_MILLIS = 10 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;

        }
    }

    /*
     * 亮屏时更新天气
     */
    private void refreshOnScreenOn(Context context) {
        // 最后一次刷新时间
        long lastRefreshTimeMillis = PrefsHelper.getLong(context,
                "screen_on", 0L);
        // 取当前时间
        long nowTimeMillis = System.currentTimeMillis();
        // 刷新冷却时间，10分钟
        if (nowTimeMillis - lastRefreshTimeMillis >= REFRESH_COOLDOWN_MILLIS) {
            // 记录当前刷新时间
            PrefsHelper.putLong(context,
                    "screen_on", nowTimeMillis);
            // The timestamp is saved before this branch, so the cooldown starts whichever path
            // runs.
            if (AppStateUtils.isMainAppActive(context)) {
                // 激活
                PeriodicRefreshReceiver.startPeriodicRefresh(context);
            } else {
                // 未激活
                WidgetProvider.sendAction(context,
                        "com.weather.widget.WeatherForecastWidgetFree.CLICK_REFRESH");
            }
        }
    }
}
