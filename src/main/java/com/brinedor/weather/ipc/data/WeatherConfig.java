/*
 * Immutable holder for the temperature unit code; the constructor accepts any int, though only 0
 * and 1 have meaning.
 */
package com.brinedor.weather.ipc.data;

/**
 * How the widget shows the weather. The temperature unit is 0 for Celsius, 1 for Fahrenheit.
 */
public class WeatherConfig {
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
