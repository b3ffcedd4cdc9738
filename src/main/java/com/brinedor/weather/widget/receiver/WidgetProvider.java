/*
 * Drives the home-screen weather widget. It builds RemoteViews from weather data, swaps the icon
 * and click targets depending on whether the main app is active, applies a chosen background and
 * shows a timed refresh indicator. onReceive routes custom action broadcasts, such as those sent
 * by sendAction, to these view changes. Lifecycle callbacks start and stop the periodic refresh.
 * Each view change is pushed to all instances of this provider through AppWidgetManager, mostly as
 * partial updates so that separate changes layer on one another. Every click target is a
 * PendingIntent that sends an action string to WeatherClientService.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.ColorUtils;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.DateUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * 发送指定action的广播
     */
    public static void sendAction(Context context, String action) {
        // The broadcast carries only an action and names no component. Any exception is printed
        // rather than thrown, so callers in other receivers carry on.
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only by applyBackground, from preferences, on each call.
     */
    private String lastBackgroundPath;

    // 是否已用天气数据更新过widget
    private boolean isUpdated = false;

    /**
     * 只要窗口组件接收到任何广播，就首先会调用此方法
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled. Those actions then match none of the custom cases below.
        super.onReceive(context, intent);
        String action = intent.getAction();

        switch (action) {
            // Main app installed: settings icon on the corner button and the weather click target
            // on the content area.
            case "com.weather.widget.WeatherForecastWidgetFree.INSTALLED_MAINAPP":

                setSettingsIcon(context);
                setWeatherClickIntent(context);

                break;
            // Main app removed: back to the logo icon and the plain widget click target.
            case "com.weather.widget.WeatherForecastWidgetFree.REMOVE_MAINAPP":

                AnalyticsLogger.logEvent("移除主天气app");
                showLogoIcon(context);
                setWidgetClickIntent(context);

                break;
            case "com.weather.widget.WeatherForecastWidgetFree.ACTION_UPDATE_WEATHER": {
                // A missing extra yields null, which updateWidget ignores.
                WeatherSetModel data = intent.getParcelableExtra("INTENT_KEY_DATA");
                // updateWidget pushes to every instance found for this provider, whatever id is
                // passed.
                int appWidgetId = -1;
                updateWidget(context, appWidgetId, data);
            }

            break;
            case "com.weather.widget.WeatherForecastWidgetFree.CLICK_REFRESH":
                AnalyticsLogger.logEvent("点击刷新按钮");
                // Only the indicator is handled here; showRefreshing itself restarts the periodic
                // refresh, which triggers the fetch.
                showRefreshing(context);


                break;
            case "com.weather.widget.WeatherForecastWidgetFree.CLICK_SKIN":
                // Last case, so the missing break changes nothing.
                applyBackground(context);
        }
    }

    /**
     * 应用背景，拿到最后一次选择的背景图片
     */
    private void applyBackground(Context context) {
        // A null or empty path leaves the widget untouched, so whatever background it already
        // shows stays.
        lastBackgroundPath = PrefsHelper.getString(context,
                "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (lastBackgroundPath == null || lastBackgroundPath.equals("")) {
            // 无背景，默认背景
        } else {
            // 应用背景到widget上
            // 建立布局，然后进行组件的修改

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            Bitmap backgroundBitmap = BitmapUtils.decodeFile(lastBackgroundPath);
            // The decoded image is passed through toRoundedCorner with argument 2 before it is set
            // as widget_background.
            Bitmap roundedBitmap = BitmapUtils.toRoundedCorner(backgroundBitmap,
                    2);
            views.setImageViewBitmap(R.id.widget_background, roundedBitmap);

            ComponentName componentName = new ComponentName(context,
                    WidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            // A partial update, so only the background image changes; text, icons and click
            // bindings from earlier pushes stay.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
        }
    }

    /**
     * widget更新，包括widget第一次添加(在onEnabled()方法之后运行)
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Every update request from the system re-arms the alarm and fetches at once through
        // startPeriodicRefresh.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // 定时服务
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
        // 尚未用天气数据更新过时，先用缓存数据更新一次
        if (!isUpdated) {
            // Cached weather lets the widget show data before the fetch returns. With no cache the
            // widget keeps its current layout.
            WeatherSetModel cachedData = WeatherDataManager.getInstance(context).getCachedWeather();
            //如果有缓存数据，则更新
            if (cachedData != null) {
                // As with the broadcast path, the id does not limit which instances are updated.
                int appWidgetId = 0;
                updateWidget(context, appWidgetId, cachedData);
            }
        }
    }

    /**
     * 窗口组件第一个实例被创建时被调用
     */
    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is added. The alarm is also re-armed on each onUpdate, so
        // either path sets it.
        super.onEnabled(context);
        AnalyticsLogger.logEvent("添加桌面小部件");
        // 定时服务
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 最后一个窗口组件实例被删除的时候被调用
     */
    @Override
    public void onDisabled(Context context) {
        // Runs only when the last instance goes. Removing one of several instances goes through
        // onDeleted, which leaves the service and the alarm running.
        AnalyticsLogger.logEvent("移除桌面小部件");
        // 停止服务
        WeatherClientService.stop(context);
        // 取消定时更新alarm移除
        PeriodicRefreshReceiver.stopPeriodicRefresh(context);


        super.onDisabled(context);
    }

    /**
     * 展现刷新图标
     */
    private void showRefreshing(Context context) {
        // The refresh button is hidden and the progress view shown at once. A one-shot Timer
        // restores them 5000 ms later, whether or not the fetch has finished.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        // INVISIBLE keeps the button's space, so the layout does not shift while the progress view
        // shows.
        views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);

        // 重新请求数据并重置定时更新
        PeriodicRefreshReceiver.startPeriodicRefresh(context);

        // 5秒
        final long period = 5000;
        // widget动画持续时间5s
        Timer timer = new Timer();
        // Runs on the Timer's own thread. It builds fresh RemoteViews because the outer ones have
        // already been pushed.
        TimerTask timeTask = new TimerTask() {

            @Override
            public void run() {

                RemoteViews remoteView = new RemoteViews(
                        context.getPackageName(), R.layout.weather_widget);
                ComponentName thisWidget = new ComponentName(context,
                        WidgetProvider.class);

                // 隐藏动画，显示刷新
                remoteView.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                // GONE takes the progress view out of the layout again, restoring the normal
                // arrangement.
                remoteView.setViewVisibility(R.id.progress, View.GONE);
                //RemoteViews只能通过AppWidgetManager来对生成widget显示的画面进行更新
                AppWidgetManager manager = AppWidgetManager
                        .getInstance(context);
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), remoteView);
                // One-shot: ending the Timer ends its thread.
                timer.cancel();
            }

        };
        // With the 5000 ms delay, the push of the progress state just below lands well before the
        // restore.
        timer.schedule(timeTask, period);
        //RemoteViews只能通过AppWidgetManager来对生成widget显示的画面进行更新
        AppWidgetManager manager = AppWidgetManager
                .getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views);
    }


    /**
     * Needs both the set and its WeatherModel; if either is null it returns before isUpdated
     * changes. The layout is first pushed in full, and later steps then layer partial updates over
     * it.
     */
    public void updateWidget(Context context, int widgetId,
                             WeatherSetModel weatherSetModel) {
        if (weatherSetModel == null) {
            return;
        }
        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        // Set before the config check. A null config returns with nothing drawn, yet onUpdate will
        // still skip its cached-data pass afterwards.
        isUpdated = true;
        // Temperature unit 0 selects the Celsius fields for both current and daily values; any
        // other value selects the Fahrenheit fields.
        WeatherConfig config = App.getInstance().getWeatherConfig();
        if (config == null) return;

        // The current temperature is drawn as a bitmap through BitmapUtils.textToBitmap at the
        // widget_sp size. The (int) cast truncates toward zero: 21.8 shows as 21° and -3.7 as -3°.
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Shows the weather content and hides the error view, undoing any earlier error state.
        remoteView.setViewVisibility(R.id.icon_weather,
                View.VISIBLE);
        remoteView.setViewVisibility(R.id.relativeLayout,
                View.VISIBLE);
        remoteView.setViewVisibility(R.id.loading_error,
                View.GONE);

        remoteView.setTextViewText(R.id.city, weatherModel.getCity());

        remoteView.setTextViewText(R.id.weather_des,
                weatherModel.getWeatherDesc());
        // The layout so far is pushed in full, so that the partial updates of applyBackground,
        // bindClickHandlers and the end of this method all apply over it.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteView);
        applyBackground(context);




        // 转为px
        int textSizePx = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);

        // 天气图标
        remoteView.setImageViewResource(R.id.icon_weather,
                getWeatherIconRes(weatherModel.getWeatherIconID()));
        //摄氏度
        if (config.getTemperatureUnit() == 0) {
            // 温度文字转为图片
            remoteView.setImageViewBitmap(
                    R.id.temp,
                    BitmapUtils.textToBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), ColorUtils.getTempColor(), textSizePx, Color.WHITE));
        } else {
            // 华氏度
            remoteView.setImageViewBitmap(
                    R.id.temp,
                    BitmapUtils.textToBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), ColorUtils.getTempColor(), textSizePx, Color.WHITE));
        }
        // 绑定点击事件
        bindClickHandlers(context, remoteView);


        // The daily forecast is optional. Without it the current weather still shows, while the
        // max/min text and the day rows keep what they held before.
        WeatherDailyModel dailyModel = weatherSetModel.getDailyModel();
        if (dailyModel != null) {

            if (dailyModel.getWeathers() != null) {

                // At most five days are used. With 7 entries, subList(0, 5) keeps entries 0–4:
                // entry 0 fills the max/min text and entries 1–4 become four rows. With 1 entry,
                // no rows are added.
                List<WeatherDailyModel.WeatherDailyInfo> weatherList = null;

                // 最多显示5天
                if (dailyModel.getWeathers().size() > 5) {
                    weatherList = dailyModel.getWeathers().subList(0, 5);
                } else {
                    weatherList = dailyModel.getWeathers();
                }
                // 删除linearLayout中的view
                remoteView.removeAllViews(R.id.linearLayout);
                // The container is cleared just above, so the rows added here replace earlier ones
                // instead of piling up across updates.
                for (int i = 0; i < weatherList.size(); i++) {
                    WeatherDailyModel.WeatherDailyInfo model = weatherList.get(i);
                    // Index 0 is taken as today, so it fills the header max/min instead of a row.
                    if (i == 0) {// 显示今天温度
                        if (config.getTemperatureUnit() == 0) {
                            // 摄氏度今日温度
                            remoteView.setTextViewText(
                                    R.id.max_min,
                                    String.format(Locale.ENGLISH, "%d°/%d°", (int)model.getTempMax(), (int)model.getTempMin()));
                        } else {
                            // 华氏度今日温度
                            remoteView.setTextViewText(
                                    R.id.max_min,
                                    String.format(Locale.ENGLISH, "%d°/%d°", (int)model.getTempMaxFah() , (int)model.getTempMinFah()));
                        }

                    } else {
                        // Each later day gets its own row with temperatures, a weekday from its
                        // timestamp via DateUtils and an icon. Values are truncated by the int
                        // casts, as for the current temperature.
                        RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.item);
                        if (config.getTemperatureUnit() == 0) {// 摄氏度，最底部每天温度
                            itemViews
                                    .setTextViewText(
                                            R.id.item_temp,
                                            String.format(Locale.ENGLISH, "%d°/%d°", (int)model.getTempMax(), (int)model.getTempMin()));
                        } else {// 华氏度，最底部每天温度
                            itemViews
                                    .setTextViewText(
                                            R.id.item_temp,
                                            String.format(Locale.ENGLISH, "%d°/%d°", (int)model.getTempMaxFah(), (int)model.getTempMinFah()));
                        }
                        itemViews.setTextViewText(R.id.item_week,
                                DateUtils.formatWeekday(model.getDt()));
                        itemViews.setImageViewResource(
                                R.id.item_weather,
                                getWeatherIconRes(model
                                        .getWeatherIconID()));
                        // Rows are appended in list order, so the left-to-right order follows the
                        // forecast list.
                        remoteView.addView(R.id.linearLayout, itemViews);
                    }
                }

            }
        }


        // Final push with the views, icons and click bindings built above. Partial, so the separate
        // updates already made by applyBackground and bindClickHandlers stay.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(componentName), remoteView);

    }

    /**
     * Maps the model's icon id to a drawable. Id 0 and any id outside 1–19 fall to the default
     * clear icon. Several ids share a drawable: 6 and 7 overcast, 8 and 9 fog, 11–14 and 19 rain,
     * 15, 17 and 18 snow.
     */
    public int getWeatherIconRes(int iconId) {
        // Default for ids that match no case.
        int imageId = R.mipmap.clear;
        switch (iconId) {
            // 晴 夜
            case 1:
                imageId = R.mipmap.nt_clear;
                break;
            // 多云 暖
            case 2:
                imageId = R.mipmap.fewclouds;
                break;
            // 多云 夜
            case 3:
                imageId = R.mipmap.nt_fewclouds;
                break;

            case 4:// 稀疏云
                imageId = R.mipmap.scatteredclouds;
                break;
            case 5:// 稀疏云夜间
                imageId = R.mipmap.nt_scatteredclouds;
                break;
            // 阴天
            case 6: {
                imageId = R.mipmap.brokenclouds;
            }
            break;
            // 阴天
            case 7:
                imageId = R.mipmap.brokenclouds;
                break;
            case 8:// fog
                imageId = R.mipmap.fog;
                break;
            case 9:// mist
                imageId = R.mipmap.fog;
                break;
            case 10:// haze
                imageId = R.mipmap.hazy;
                break;
            case 11: {
                imageId = R.mipmap.rain;

            }
            break;
            case 12: {
                imageId = R.mipmap.rain;
            }
            break;
            case 13: {
                imageId = R.mipmap.rain;
            }
            break;
            case 14: {
                imageId = R.mipmap.rain;
            }
            break;
            case 15: {
                imageId = R.mipmap.snow;
            }
            break;
            case 16:// tstorms
                imageId = R.mipmap.tstorms;
                break;
            case 17:// lightSnow
                imageId = R.mipmap.snow;
                break;
            case 18:// moderateSnow 中雪
                imageId = R.mipmap.snow;
                break;
            case 19:// lightRain
                imageId = R.mipmap.rain;
                break;


            default:
                break;
        }
        return imageId;
    }


    /**
     * 启动主app
     */
    public void launchMainApp(Context context) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity. The exception that follows is caught and printed, so the call then does
        // nothing.
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent mainApp = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity forward
            // instead of stacking another on top.
            mainApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainApp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the logo on the corner button. Its click sends CLICK_WIDGET, the same action the plain
     * whole-widget click uses. It and setSettingsIcon overwrite each other's image and click on
     * that button.
     */
    public void showLogoIcon(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);

        try {
            Intent launcherIntent = new Intent(context,
                    WeatherClientService.class).setAction(
                    "com.weather.widget.WeatherForecastWidgetFree.CLICK_WIDGET");
            // Every click PendingIntent in this class uses request code 0 with
            // FLAG_UPDATE_CURRENT. They stay separate because their actions differ; two with the
            // same action share one PendingIntent.
            PendingIntent launcherPendingIntent = PendingIntent.getService(
                    context, 0, launcherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.iv_setting,
                    launcherPendingIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 将onClick 事件绑定到要更新的组件上
        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Partial, so only the corner button's image and click change.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(cn), views);
    }

    /**
     * 设置setting设置设置按钮
     */
    public void setSettingsIcon(Context context) {
        // Puts the settings icon on the corner button, with a click that sends CLICK_SETTING to
        // the service.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);

        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        // 点击按钮意图
        Intent settingIntent = new Intent(context, WeatherClientService.class)
                .setAction("com.weather.widget.WeatherForecastWidgetFree"
                        + ".CLICK_SETTING");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_setting,
                pendingIntent);

        // 将onClick 事件绑定到要更新的组件上
        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(cn), views);
    }

    /**
     * 设置主界面点击按钮
     */
    public void setWidgetClickIntent(Context context) {
        // Binds the whole content area to CLICK_WIDGET. A failure while building the intent is
        // printed, and the update is still pushed without the click.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        try {
            Intent launcherIntent = new Intent(context,
                    WeatherClientService.class).setAction(
                    "com.weather.widget.WeatherForecastWidgetFree.CLICK_WIDGET");
            PendingIntent launcherPendingIntent = PendingIntent.getService(
                    context, 0, launcherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.relativeLayout,
                    launcherPendingIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 将onClick 事件绑定到要更新的组件上
        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(cn), views);
    }


    /**
     * 设置主界面点击按钮
     */
    public void setWeatherClickIntent(Context context) {
        // Makes the same binding as setWidgetClickIntent but without a try/catch, so an exception
        // here reaches the caller.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget);
        Intent launcherIntent = new Intent(context,
                WeatherClientService.class).setAction(
                "com.weather.widget.WeatherForecastWidgetFree.CLICK_WIDGET");
        PendingIntent launcherPendingIntent = PendingIntent.getService(
                context, 0, launcherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.relativeLayout,
                launcherPendingIntent);
        // 将onClick 事件绑定到要更新的组件上
        ComponentName cn = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(cn), views);
    }

    /**
     * The icon and whole-widget click are pushed at once by the helper methods, each with its own
     * partial update. The skin and refresh clicks are set only on the passed views and take effect
     * when the caller pushes them. Each choice asks isMainAppActive afresh.
     */
    private void bindClickHandlers(Context context, RemoteViews remoteViews) {
        //设置图标
        if (!AppStateUtils.isMainAppActive(context)) {
            // logo图标
            this.showLogoIcon(context);
        } else {
            // setting图标
            this.setSettingsIcon(context);
        }
        //设置整个widget点击意图，在右下角点击按钮之外
        if (!AppStateUtils.isMainAppActive(context)) {
            this.setWidgetClickIntent(context);
        } else {
            this.setWeatherClickIntent(context);
        }
        // 换肤按钮点击意图
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        // The skin button sends CLICK_SKIN to the service; onReceive handles the same action by
        // reapplying the stored background.
        skinIntent.setAction("com.weather.widget.WeatherForecastWidgetFree"
                + ".CLICK_SKIN");
        PendingIntent skinPendingIntent = PendingIntent.getService(context, 0,
                skinIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 将onClick 事件绑定到要更新的组件上
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, skinPendingIntent);
        // 刷新按钮
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.weather.widget.WeatherForecastWidgetFree"
                + ".CLICK_REFRESH");
        // The refresh button sends CLICK_REFRESH, the action that onReceive maps to
        // showRefreshing.
        PendingIntent refreshPendingIntent = PendingIntent.getService(context,
                0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh,
                refreshPendingIntent);
    }
}
