/*
 * Fetches the weather JSON over HTTP and keeps the last good body in preferences. fetchWeather
 * takes the URL from preferences, falling back to the resource, reads the body with read and
 * parses it with parse. Only after parsing succeeds does it store the raw JSON under
 * cached_weather, so a malformed answer never replaces the cache. getCachedWeather re-parses that
 * stored string, so both paths yield the same model shape.
 */
package com.brinedor.weather;

import android.content.Context;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the weather from the weather server and keeps the last good answer, as JSON in the
 * preferences, so that it outlives a restart.
 */
public class WeatherDataManager {
    private static final String KEY_WEATHER_URL = "weather_url";
    /**
     * Holds the raw JSON body rather than a parsed form; ButtonsTest seeds this key directly.
     */
    private static final String KEY_CACHED_WEATHER = "cached_weather";
    /**
     * Applied to both connecting and reading, so a stalled server makes fetchWeather give up after
     * about 10 s in either phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final Context context;

    private WeatherDataManager(Context context) {
        this.context = context;
    }

    /**
     * The manager holds no state of its own beyond the application context.
     */
    public static WeatherDataManager getInstance(Context context) {
        // Keeping only the application context means no Activity or Service is held past its life.
        return new WeatherDataManager(context.getApplicationContext());
    }

    /**
     * The last weather fetched, or null until a fetch has succeeded.
     */
    public WeatherSetModel getCachedWeather() {
        String json = PrefsHelper.getString(context, KEY_CACHED_WEATHER, null);
        if (json == null) {
            return null;
        }
        try {
            // A stored string that no longer parses is treated as no cache instead of being
            // thrown.
            return parse(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * GETs the weather URL (the preference "weather_url", else R.string.weather_url), caches the
     * answer and returns it; null when the request or the JSON fails, leaving the cache as it was.
     * Blocks: call it off the main thread.
     */
    public WeatherSetModel fetchWeather() {
        String url = PrefsHelper.getString(context, KEY_WEATHER_URL,
                context.getString(R.string.weather_url));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200, such as 204 or 500, returns null before the body is read,
            // leaving the cache untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String json = read(connection.getInputStream());
            // Parsing comes before storing, so a body that fails as JSON throws here and the cache
            // keeps the previous good answer.
            WeatherSetModel weather = parse(json);
            PrefsHelper.putString(context, KEY_CACHED_WEATHER, json);
            return weather;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early non-200 return and the exception
            // paths.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static WeatherSetModel parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // A missing key or a wrong type throws JSONException, so the whole answer is rejected
        // rather than partly filled.
        WeatherModel current = new WeatherModel(root.getString("city"),
                root.getString("weatherDesc"), root.getInt("weatherIconID"),
                root.getDouble("currentTemp"), root.getDouble("currentTempFah"));
        JSONArray daily = root.getJSONArray("daily");
        List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
        // An empty daily array yields an empty list, not null.
        for (int i = 0; i < daily.length(); i++) {
            JSONObject day = daily.getJSONObject(i);
            days.add(new WeatherDailyModel.WeatherDailyInfo(day.getLong("dt"),
                    day.getDouble("tempMax"), day.getDouble("tempMin"),
                    day.getDouble("tempMaxFah"), day.getDouble("tempMinFah"),
                    day.getInt("weatherIconID")));
        }
        return new WeatherSetModel(current, new WeatherDailyModel(days));
    }
}
