/*
 * Arms and cancels a repeating alarm that drives weather fetches through WeatherClientService.
 * startPeriodicRefresh fetches once at once and then re-arms the alarm. stopPeriodicRefresh
 * cancels it. Both build the same PendingIntent (request code 0, the service as target,
 * PERIODIC_ALARM_ACTION), so they refer to one alarm. The alarm itself is delivered to the service
 * with that action. onReceive handles the same action only when it is broadcast to this receiver.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.ConfigUtils;
import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 定时刷新接收器
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {
    /**
     * One constant split over two source lines; it must match the action set on the alarm's
     * PendingIntent and the case in onReceive.
     */
    public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.WeatherForecastWidgetFree.receiver.action"
            + ".widget.PERIODIC_ALARM";
    public static final long ONE_MILLION_LONG = 1000000L;
    public static final int ONE_SECOND_MILLIS = 1000;
    public static final int ONE_MINUTE_MILLIS = 60000;
    public static final int ONE_HOUR_MILLIS = 3600000;

    /**
     * Checks run in order: config switch, refresh permission, then intent and action. The first
     * that fails ends the call with no fetch. A null action is dropped before the switch, because
     * switching on a null String would throw. Any action other than PERIODIC_ALARM_ACTION falls
     * through silently.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //返回值为True则启动，否则不启动
        if (!ConfigUtils.isEnabled()) {
            return;
        }
        // 不允许定时刷新时不处理
        if (!AppStateUtils.isRefreshAllowed(context)) {
            return;
        }
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case PERIODIC_ALARM_ACTION:
                // Asks the service to fetch weather data using the same request action that
                // startPeriodicRefresh sends.
                WeatherClientService.startWithAction(context,
                        "com.weather.widget.WeatherForecastWidgetFreeservice.REQUEST_WEATHER_DAT");
                break;
        }
    }

    /**
     * 使用在注册或者删除时去注册闹钟
     */
    public static void startPeriodicRefresh(Context context) {
        // With the config disabled there is no immediate fetch and no change to the alarm, so an
        // alarm armed earlier stays as it is.
        if (!ConfigUtils.isEnabled()) {
            return;
        }

        // Each call fetches once now and then cancels and re-arms the alarm. The next periodic
        // fetch is therefore a full INTERVAL_HALF_HOUR = 1,800,000 ms (30 minutes) after the latest
        // call. Inexact repeating lets the system shift or batch deliveries.
        // ELAPSED_REALTIME_WAKEUP keeps counting through deep sleep and wakes the device.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 先请求一次天气数据更新
        WeatherClientService.startWithAction(context,
                "com.weather.widget.WeatherForecastWidgetFreeservice.REQUEST_WEATHER_DAT");
        // 创建一个意图，该意图将启动WeatherClientService，但可以设置为取消当前启动的警报而不是设置新警报
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        /**
         * 取消当前计划的警报
         */
        alarmManager.cancel(pendingIntent);

        /**
         * 创建一个新的重复警报，每半小时触发一次
         */
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }


    /**
     * Has no config check, so it cancels the alarm even when the feature is switched off.
     */
    public static void stopPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before a new one is made.
        // AlarmManager.cancel then removes alarms whose intent matches by Intent.filterEquals,
        // that is by action and component, not by object identity.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

}
