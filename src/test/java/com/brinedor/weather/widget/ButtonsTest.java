/*
 * Tests the widget's reactions under Robolectric by driving WeatherClientService and
 * InstallationReceiver directly, then reading the views the shadow host shows. Most tests seed
 * cached_weather with WeatherTest.weather so the widget can show Oslo without any fetch, turn on
 * full redraws, then place the widget. Checks that Oslo survives a click prove that partial
 * updates left the weather in place. installMainApp fakes the main package and its launcher
 * activity, and the shadow application's started-service and started-activity queues show which
 * requests and launches followed.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.WidgetStart.placeWidget;
import static com.brinedor.weather.widget.WidgetStart.redrawOnFullUpdates;
import static com.brinedor.weather.widget.WidgetStart.shownWidget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The widget's buttons, the main app's install and removal, and screen-on refresh. */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {
    /**
     * Must equal MAIN_APP_PACKAGE in AppStateUtils, or the install checks never see the fake
     * package.
     */
    private static final String MAIN_APP = "com.brinedor.temperature.weather";
    /**
     * Prefix of the service's action strings; the tests append names such as CLICK_REFRESH.
     */
    private static final String ACTIONS = "com.weather.widget.WeatherForecastWidgetFree.";

    private final Application context = RuntimeEnvironment.getApplication();

    /** Runs the service with action, as a click on the widget does, and delivers what follows. */
    private void click(String action) {
        // A new service instance per click, as WidgetStart.runStartedServices does.
        Robolectric.buildService(WeatherClientService.class,
                new Intent(context, WeatherClientService.class).setAction(action)).create().startCommand(0, 1);
        // Idling delivers what the service posted or broadcast to the main thread, so the views
        // are updated before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installMainApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = MAIN_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAIN_APP;
        // Installing the package alone satisfies AppStateUtils.isMainAppActive, because a new
        // ApplicationInfo starts out enabled.
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = MAIN_APP;
        launcher.activityInfo.name = MAIN_APP + ".MainActivity";
        // The launcher entry gives the package a MainActivity to resolve to, so launching the app
        // records a started activity.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MAIN_APP), launcher);
    }

    /** The package broadcast as Android sends it; Robolectric hands no data intent to the manifest. */
    private void packageBroadcast(String action, String packageName) {
        // The data Uri takes the form package:<name>, as in the intents Android sends.
        new InstallationReceiver().onReceive(context,
                new Intent(action, Uri.fromParts("package", packageName, null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int imageOf(View widget, int id) {
        // getCreatedFromResId reports which resource the image was set from, so the tests compare
        // it with R.mipmap ids.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Places the widget over cached weather; the host then draws each full update afresh. */
    private void placeWidgetWithWeather() {
        // Seeded before placing, so the widget has Oslo to show without any network fetch.
        PrefsHelper.putString(context, "cached_weather", WeatherTest.weather("Oslo", 5));
        // Turned on before placeWidget, so even the first full update is drawn afresh.
        redrawOnFullUpdates();
        placeWidget();
    }

    private Intent nextStartedService() {
        return shadowOf(context).getNextStartedService();
    }

    @Test
    public void theRefreshButtonShowsTheSpinnerAndRequestsTheWeather() {
        placeWidgetWithWeather();
        // Clears any starts queued by placement, so the next start read here comes from the click.
        shadowOf(context).clearStartedServices();

        click(ACTIONS + "CLICK_REFRESH");
        // Right after the click the spinner shows and the refresh icon is hidden, while the city
        // stays in place.
        assertEquals(View.VISIBLE, shownWidget().findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, shownWidget().findViewById(R.id.iv_refresh).getVisibility());
        assertEquals("Oslo", WidgetStart.text(shownWidget(), R.id.city).toString());
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, nextStartedService().getAction());
        // await keeps idling the main looper for up to 10 s until the refresh icon is back.
        assertTrue(WidgetStart.await(() -> shownWidget().findViewById(R.id.iv_refresh).getVisibility() == View.VISIBLE));
        // The spinner ends GONE, not INVISIBLE, and the city is still shown after the restore.
        assertEquals(View.GONE, shownWidget().findViewById(R.id.progress).getVisibility());
        assertEquals("Oslo", WidgetStart.text(shownWidget(), R.id.city).toString());
    }

    @Test
    public void theSkinButtonAppliesTheStoredImage() {
        placeWidgetWithWeather();
        // With a path that yields no image, the skin click leaves the background with no drawable.
        PrefsHelper.putString(context, "KEY_LASTEST_WIDGET_BACKGROUND", "");
        click(ACTIONS + "CLICK_SKIN");
        assertNull(((ImageView) shownWidget().findViewById(R.id.widget_background)).getDrawable());

        PrefsHelper.putString(context, "KEY_LASTEST_WIDGET_BACKGROUND",
                new File("src/main/res/mipmap/rain.png").getAbsolutePath());
        click(ACTIONS + "CLICK_SKIN");
        ImageView background = shownWidget().findViewById(R.id.widget_background);
        // The test expects the bitmap to keep the file's 48 px width.
        assertEquals(48, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        assertEquals("Oslo", WidgetStart.text(shownWidget(), R.id.city).toString());
        // A skin change must leave the city and the refresh button's click handler in place.
        assertTrue(shownWidget().findViewById(R.id.iv_refresh).hasOnClickListeners());
    }

    @Test
    public void theSettingsAndWidgetClicksLaunchTheMainAppWhenItIsThere() {
        // Without the main app installed, a widget click launches nothing.
        click(ACTIONS + "CLICK_WIDGET");
        assertNull(shadowOf(context).getNextStartedActivity());

        installMainApp();
        click(ACTIONS + "CLICK_SETTING");
        Intent launch = shadowOf(context).getNextStartedActivity();
        assertEquals(MAIN_APP, launch.getComponent().getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context, which
        // has no task of its own.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theFirstInstallOfTheMainAppShowsSettingsAndLaunchesIt() {
        View widget = placeWidget();
        // Clears any starts left from placement, so the later check sees only what the install
        // queued.
        shadowOf(context).clearStartedServices();
        installMainApp();

        // An unrelated package leaves the settings slot showing the logo.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertEquals(R.mipmap.weather_logo, imageOf(widget, R.id.iv_setting));

        // The first install of the main app switches to the settings icon, launches the app and
        // requests the weather.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, MAIN_APP);
        assertEquals(R.mipmap.icon_settings, imageOf(widget, R.id.iv_setting));
        assertEquals(MAIN_APP, shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, nextStartedService().getAction());

        // A second install broadcast for the same package starts nothing more, so first-install
        // handling runs only once.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, MAIN_APP);
        assertNull(shadowOf(context).getNextStartedActivity());
        assertNull(nextStartedService());
    }

    @Test
    public void removingTheMainAppShowsTheLogo() {
        placeWidgetWithWeather();
        // Sends the installed action directly, so the widget shows the settings icon without going
        // through a package broadcast.
        WidgetProvider.sendAction(context, ACTIONS + "INSTALLED_MAINAPP");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.icon_settings, imageOf(shownWidget(), R.id.iv_setting));
        assertTrue(shownWidget().findViewById(R.id.iv_setting).hasOnClickListeners());
        assertEquals("Oslo", WidgetStart.text(shownWidget(), R.id.city).toString());

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MAIN_APP);
        // Only the image is swapped back to the logo.
        assertEquals(R.mipmap.weather_logo, imageOf(shownWidget(), R.id.iv_setting));
    }

    @Test
    public void theScreenTurningOnRefreshesAtMostEveryTenMinutes() {
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        // Delivered through the ScreenListenerReceiver that App registered, unlike the package
        // tests, which call their receiver directly.
        context.sendBroadcast(screenOn);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the main app, the screen-on refresh goes out as a CLICK_REFRESH broadcast and
        // also queues a fetch request.
        assertTrue(refreshClicked());
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, nextStartedService().getAction());

        // A second screen-on straight away falls inside the ten minutes, so nothing is started.
        context.sendBroadcast(screenOn);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService());

        installMainApp();
        // Backdates the last screen-on time, in milliseconds under screen_on, by exactly ten
        // minutes, which the test expects to allow a refresh again.
        PrefsHelper.putLong(context, "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
        // Clears recorded broadcasts, so refreshClicked sees only what this screen-on sends.
        shadowOf(context).clearBroadcastIntents();
        context.sendBroadcast(screenOn);
        shadowOf(Looper.getMainLooper()).idle();
        // With the main app installed, the refresh is a direct fetch request with no CLICK_REFRESH
        // broadcast.
        assertFalse(refreshClicked());
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, nextStartedService().getAction());
    }

    private boolean refreshClicked() {
        // Scans every broadcast recorded since the last clear for the refresh click action.
        return shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(intent -> (ACTIONS + "CLICK_REFRESH").equals(intent.getAction()));
    }
}
