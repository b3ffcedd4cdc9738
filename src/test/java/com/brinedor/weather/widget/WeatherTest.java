/*
 * Robolectric tests that place the weather widget, refresh it and remove it, with a local HTTP
 * server standing in for the weather service. Each test's server answers with the volatile status
 * and body fields, which the handler reads on every request, so a test can switch the next
 * response partway through. The @Before method starts the server on a free port and stores its
 * address under "weather_url", so every fetch made through WeatherDataManager goes there. The
 * WidgetStart helpers place the widget, run the services it starts and read the drawn views.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.WidgetStart.await;
import static com.brinedor.weather.widget.WidgetStart.placeWidget;
import static com.brinedor.weather.widget.WidgetStart.redrawOnFullUpdates;
import static com.brinedor.weather.widget.WidgetStart.runStartedServices;
import static com.brinedor.weather.widget.WidgetStart.shownWidget;
import static com.brinedor.weather.widget.WidgetStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Placing the widget, fetching and showing the weather, refresh, removal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class WeatherTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads these fields while the test thread
     * changes them; JUnit builds a new instance per test, so each test starts with status 200 and
     * a seven-day Oslo forecast.
     */
    private volatile int status = 200;
    private volatile String body = weather("Oslo", 7);

    /** The server's JSON: day i has max 10+i, min i °C, 50+i / 32+i °F. */
    static String weather(String city, int days) {
        // For i = 0 this gives dt 1765800000, tempMax 10.9, tempMin 0.2, tempMaxFah 50, tempMinFah
        // 32 and icon 1, and each later day adds 86400 seconds to dt; the tests expect 10.9/0.2 to
        // be drawn as "10°/0°", with the fraction dropped.
        StringBuilder daily = new StringBuilder();
        for (int i = 0; i < days; i++) {
            daily.append(i == 0 ? "" : ",").append(String.format("{\"dt\":%d,\"tempMax\":%d.9,"
                    + "\"tempMin\":%d.2,\"tempMaxFah\":%d,\"tempMinFah\":%d,\"weatherIconID\":%d}",
                    1765800000L + i * 86400L, 10 + i, i, 50 + i, 32 + i, i + 1));
        }
        return "{\"city\":\"" + city + "\",\"weatherDesc\":\"Snow\",\"weatherIconID\":15,"
                + "\"currentTemp\":-3.7,\"currentTempFah\":25.3,\"daily\":[" + daily + "]}";
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A zero-length body would make HttpServer send a chunked response, since only -1
            // means no body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The "/" context also matches "/weather"; the port is known once the server is bound.
        PrefsHelper.putString(context, "weather_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/weather");
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, so the next test binds a fresh one.
        server.stop(0);
    }

    @Test
    public void placingTheWidgetFetchesAndDrawsTheWeather() {
        View widget = placeWidget();
        // The main block stays hidden until weather data has been drawn.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.relativeLayout).getVisibility());

        // Each check first runs the services the widget has started, which is where the fetch
        // happens, then reports whether the city has been filled in.
        assertTrue(await(() -> {
            runStartedServices();
            return text(widget, R.id.city).length() > 0;
        }));
        assertEquals("Oslo", text(widget, R.id.city).toString());
        assertEquals("Snow", text(widget, R.id.weather_des).toString());
        // The header shows day 0 (10.9/0.2). The four rows start at day 1 ("11°/1°") and end at
        // day 4 ("14°/4°"), so days 5 and 6 are not drawn.
        assertEquals("10°/0°", text(widget, R.id.max_min).toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.relativeLayout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.loading_error).getVisibility());
        assertNotNull(((ImageView) widget.findViewById(R.id.temp)).getDrawable());
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        assertEquals(4, rows.getChildCount());
        assertEquals("11°/1°", text(rows.getChildAt(0), R.id.item_temp).toString());
        assertEquals("14°/4°", text(rows.getChildAt(3), R.id.item_temp).toString());
        assertEquals("Fri", text(rows.getChildAt(3), R.id.item_week).toString());
    }

    @Test
    public void aCachedForecastIsDrawnWhenTheWidgetIsPlaced() {
        // The cache starts empty; this fetch fills it from the 200 response.
        assertNull(WeatherDataManager.getInstance(context).getCachedWeather());
        assertNotNull(WeatherDataManager.getInstance(context).fetchWeather());
        // From here on every fetch fails, so the city drawn below can only come from the cache.
        status = 500;
        PrefsHelper.putString(context, "KEY_LASTEST_WIDGET_BACKGROUND",
                new File("src/main/res/mipmap/rain.png").getAbsolutePath());
        redrawOnFullUpdates();

        placeWidget();
        View widget = shownWidget();
        assertEquals("Oslo", text(widget, R.id.city).toString());
        assertNotNull(((ImageView) widget.findViewById(R.id.widget_background)).getDrawable());
        assertTrue(widget.findViewById(R.id.iv_setting).hasOnClickListeners());
        assertTrue(widget.findViewById(R.id.relativeLayout).hasOnClickListeners());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void aUsLocaleShowsFahrenheit() {
        // Fetching first fills the cache, so the Fahrenheit fields show at once: tempMaxFah 50 and
        // tempMinFah 32 for day 0, and 51/33 for the first row, which is day 1.
        WeatherDataManager.getInstance(context).fetchWeather();
        View widget = placeWidget();
        assertEquals("50°/32°", text(widget, R.id.max_min).toString());
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        assertEquals("51°/33°", text(rows.getChildAt(0), R.id.item_temp).toString());
    }

    @Test
    public void aFailedFetchKeepsTheCachedWeather() {
        WeatherDataManager manager = WeatherDataManager.getInstance(context);
        manager.fetchWeather();
        body = weather("Bergen", 7);
        status = 500;
        // A 500 returns null and leaves the cache unchanged.
        assertNull(manager.fetchWeather());
        status = 200;
        body = "{\"city\":\"Bergen\"}";
        // A 200 answer lacking the daily list and the temperatures also returns null without
        // replacing the cached Oslo forecast.
        assertNull(manager.fetchWeather());
        assertEquals("Oslo", manager.getCachedWeather().getWeatherModel().getCity());
    }

    @Test
    public void theWeatherSurvivesTheBroadcastParcel() {
        WeatherSetModel weather = WeatherDataManager.getInstance(context).fetchWeather();
        Parcel parcel = Parcel.obtain();
        weather.writeToParcel(parcel, 0);
        // Rewinding to 0 is required so that reading starts at the first value written.
        parcel.setDataPosition(0);
        WeatherSetModel copy = WeatherSetModel.CREATOR.createFromParcel(parcel);
        assertEquals("Oslo", copy.getWeatherModel().getCity());
        // Index 6 is the seventh day, whose tempMax is 10 + 6 plus the .9 fraction, that is 16.9.
        assertEquals(16.9, copy.getDailyModel().getWeathers().get(6).getTempMax(), 0.001);
    }

    @Test
    public void theAlarmStartsTheServiceOnlyWithANetwork() {
        context.sendBroadcast(new Intent(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT,
                shadowOf(context).getNextStartedService().getAction());

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // With no active network, the same alarm broadcast must start no service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceAndTheAlarm() {
        placeWidget();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Placing the widget schedules one repeating alarm every half hour.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(alarms).getNextScheduledAlarm().interval);

        // The system sends this broadcast to the provider when its last widget is removed.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(context, WidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(WeatherClientService.class.getName(),
                shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }
}
