/*
 * Serializable container for the forecast days, filled by WeatherDataManager.parse from the JSON
 * daily array in array order and carried inside WeatherSetModel. Each day keeps its Celsius and
 * Fahrenheit values side by side, so either unit can be read without converting.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * The daily forecast, today first.
 */
public class WeatherDailyModel implements Serializable {
    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        // The list is stored as passed, not copied, so any later change to it shows through
        // getWeathers.
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /**
     * One day: its time in Unix seconds, the max/min in °C and °F, and an icon code (1-19).
     */
    public static class WeatherDailyInfo implements Serializable {
        /**
         * In seconds, not milliseconds; DateUtils.formatWeekday multiplies by 1000 before building
         * a Date.
         */
        private final long dt;
        private final double tempMax;
        private final double tempMin;
        private final double tempMaxFah;
        private final double tempMinFah;
        /**
         * Taken straight from the JSON; nothing here checks the range.
         */
        private final int weatherIconID;

        public WeatherDailyInfo(long dt, double tempMax, double tempMin, double tempMaxFah,
                                double tempMinFah, int weatherIconID) {
            this.dt = dt;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.tempMaxFah = tempMaxFah;
            this.tempMinFah = tempMinFah;
            this.weatherIconID = weatherIconID;
        }

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return tempMaxFah;
        }

        public double getTempMinFah() {
            return tempMinFah;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
