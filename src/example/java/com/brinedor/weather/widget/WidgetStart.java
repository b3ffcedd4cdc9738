/*
 * Drives the widget end to end under Robolectric. placeWidget has the shadow AppWidgetManager
 * create the widget from WidgetProvider and its layout. runStartedServices replays each service
 * start the app queued, each through a freshly built WeatherClientService. await pumps the main
 * looper until a condition holds. start chains them, polling and running queued services each
 * round until the city text is non-empty, then prints the shown fields and one line per forecast
 * row; the tests share the static helpers, and shownWidget needs placeWidget to have run first.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric stands for Android, the widget's host. This places the widget, runs the
 * services that the app starts, lets the fetch reach the weather server (stubs/weather_server.py at
 * the default R.string.weather_url), and prints what the widget shows. Run by the README, not by
 * the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

    @Test
    public void start() {
        View widget = placeWidget();
        TextView city = widget.findViewById(R.id.city);
        // Services run inside the poll because the fetch finishes on a background thread and what
        // it triggers may queue further starts; a city of length 0 means no weather has been drawn
        // yet.
        assertTrue("the widget showed no weather", await(() -> {
            runStartedServices();
            return city.length() > 0;
        }));

        System.out.println("City:        " + city.getText());
        System.out.println("Weather:     " + text(widget, R.id.weather_des));
        ImageView temp = widget.findViewById(R.id.temp);
        // The temperature is an image, not text, so only whether a drawable is set can be
        // reported.
        System.out.println("Temperature: " + (temp.getDrawable() != null ? "shown" : "missing"));
        System.out.println("Max/min:     " + text(widget, R.id.max_min));
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        // Each child of the forecast container is one day's row, holding its own item_week and
        // item_temp views.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.item_week) + "  " + text(row, R.id.item_temp));
        }
    }

    /** Places the widget on the home screen as the launcher would, and returns its views. */
    public static View placeWidget() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // createWidget runs WidgetProvider's update as a placement would, and returns the new
        // widget id, which getViewFor turns into the views the host shows.
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.weather_widget);
        return shadowOf(manager).getViewFor(id);
    }

    /**
     * Has the host draw each full update afresh, as it does when it redraws the widget from the
     * views that it keeps (after a restart, say); partial updates still apply over what it shows.
     */
    public static void redrawOnFullUpdates() {
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** The views that the host shows now for the widget placed by placeWidget. */
    public static View shownWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Takes the first id registered for WidgetProvider; with no widget placed the array is
        // empty and indexing it throws.
        return shadowOf(manager).getViewFor(manager.getAppWidgetIds(
                new ComponentName(RuntimeEnvironment.getApplication(), WidgetProvider.class))[0]);
    }

    /** Runs the services that the app asked to start, as Android would. */
    public static void runStartedServices() {
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so the loop ends once the
        // queue is drained, including starts queued by the services it runs.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each intent gets a new service instance; startCommand(0, 1) passes flags 0 and start
            // id 1.
            Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Delivers what is posted to the main thread until condition holds, for at most 10 s. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling delivers everything posted to the main looper, such as broadcasts sent from
            // the fetch thread, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives background threads time to post; at 20 ms per round the 10 s
                // bound allows about 500 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * Throws NullPointerException when no view has id, and ClassCastException when that view is
     * not a TextView.
     */
    static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
