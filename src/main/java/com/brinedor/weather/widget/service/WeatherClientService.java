/*
 * Dispatches each started request by its action. Fetch requests and the periodic alarm start a
 * background fetch, whose result is broadcast as ACTION_UPDATE_WEATHER. Refresh and skin clicks
 * are relayed to WidgetProvider, and settings and widget clicks launch the main app. Every start
 * returns START_NOT_STICKY, so a killed service is not restarted to redeliver anything.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;

/**
 * Fetches the weather for the widget and handles its clicks. Every request arrives as a started
 * action; nothing binds to it.
 */
public class WeatherClientService extends Service {
    /**
     * These action strings must match those that click intents and the tests use; ButtonsTest
     * builds them from their shared prefix.
     */
    public static final String REQUEST_WEATHER_DAT =
            "com.weather.widget.WeatherForecastWidgetFreeservice.REQUEST_WEATHER_DAT";
    public static final String ACTION_UPDATE_WEATHER =
            "com.weather.widget.WeatherForecastWidgetFree.ACTION_UPDATE_WEATHER";
    public static final String CLICK_REFRESH = "com.weather.widget.WeatherForecastWidgetFree.CLICK_REFRESH";
    public static final String CLICK_SKIN = "com.weather.widget.WeatherForecastWidgetFree.CLICK_SKIN";
    public static final String CLICK_SETTING = "com.weather.widget.WeatherForecastWidgetFree.CLICK_SETTING";
    public static final String CLICK_WIDGET = "com.weather.widget.WeatherForecastWidgetFree.CLICK_WIDGET";

    /**
     * Android creates the service if needed and hands the action to onStartCommand.
     */
    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and an intent without an action are both ignored.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        // Actions that match no case are ignored.
        switch (action) {
            case REQUEST_WEATHER_DAT:
            // The periodic alarm is handled exactly like an explicit request.
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                fetchWeather();
                break;
            case CLICK_REFRESH:
            case CLICK_SKIN:
                WidgetProvider.sendAction(this, action);
                break;
            case CLICK_SETTING:
            case CLICK_WIDGET:
                // A fresh WidgetProvider is made only to call launchMainApp, with this service as
                // the context.
                new WidgetProvider().launchMainApp(this);
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Fetches on a thread of its own; on success the widget gets the weather as the extra
     * INTENT_KEY_DATA of ACTION_UPDATE_WEATHER.
     */
    private void fetchWeather() {
        final Context context = getApplicationContext();
        // The fetch blocks on the network, so it runs off the main thread; onStartCommand returns
        // without waiting for it.
        new Thread(() -> {
            WeatherSetModel weather = WeatherDataManager.getInstance(context).fetchWeather();
            // A failed fetch sends no broadcast at all.
            if (weather != null) {
                context.sendBroadcast(new Intent(ACTION_UPDATE_WEATHER).putExtra("INTENT_KEY_DATA", weather));
            }
        }, "weather-fetch").start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
