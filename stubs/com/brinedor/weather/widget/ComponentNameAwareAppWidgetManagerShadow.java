// Stand-in: completes Robolectric, which stands for Android (the widget's host) in the tests and the start.
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's ShadowAppWidgetManager (4.18.1) shadows updateAppWidget(int[]/int, RemoteViews) but
 * not updateAppWidget(ComponentName, RemoteViews): the real method talks to a null/no-op service and
 * the widget views created by createWidget(...) are never updated. Route it to the id-based overload.
 * Nor does it shadow partiallyUpdateAppWidget: apply those views over the widget's current ones.
 * Registered for every test in src/test/resources/robolectric.properties (shadows=...).
 */
@Implements(AppWidgetManager.class)
public class ComponentNameAwareAppWidgetManagerShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Like Android, applies the views to every widget id bound to this provider, here by going
        // through the id-based overload.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            // Android merges a partial update into the views it holds for the widget; here the
            // views are instead reapplied directly onto each widget's currently shown view.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
