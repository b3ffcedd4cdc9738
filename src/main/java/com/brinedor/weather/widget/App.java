/*
 * Sets a static instance for code without a Context, such as ConfigUtils, fixes the temperature
 * unit from the default locale, and registers ScreenListenerReceiver for screen on and off.
 * getInstance returns null until onCreate has run.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

import java.util.Locale;

/**
 * The widget's Application: holds the weather config and listens for the screen turning on, which
 * can only be registered at run time.
 */
public class App extends Application {
    private static App instance;

    private WeatherConfig weatherConfig;

    public static App getInstance() {
        return instance;
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that anything the code below reaches through App.getInstance already sees
        // this instance.
        instance = this;
        // The widget has no settings screen: Fahrenheit in the US, Celsius elsewhere.
        weatherConfig = new WeatherConfig("US".equals(Locale.getDefault().getCountry()) ? 1 : 0);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // App never unregisters the receiver, so it lives as long as the process.
        registerReceiver(new ScreenListenerReceiver(), screenFilter);
    }
}
