/*
 * Builds and refreshes the home-screen deals widget. For each widget id, onUpdate sets a layout
 * whose list is filled by RemoteViewFactory. Row clicks go through a template that opens
 * DealDetail, the logo opens Home, and the refresh button broadcasts REFRESH_ACTION back to this
 * provider. onReceive takes that action and tells every widget of this provider that its list data
 * changed; all other broadcasts go to the usual AppWidgetProvider dispatch. Adding the first
 * widget and removing the last are reported to analytics.
 */
package com.norroria.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.norroria.R;
import com.norroria.analytics.Analytics;
import com.norroria.detail.activity.DealDetail;
import com.norroria.home.Home;

public class NorroriaWidgetProvider extends AppWidgetProvider {

    /**
     * Package-private so ListItemProvider can send the same refresh action.
     */
    static final String REFRESH_ACTION = "com.norroria.widget.REFRESH";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            RemoteViews remoteViews = updateWidgetListView(context, widgetId);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Intent svcIntent = new Intent(context, RemoteViewFactory.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the extras into the data URI makes each widget's intent unequal under
        // Intent.filterEquals. Without it, the service could hand one cached factory to every
        // widget.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_list, svcIntent);

        Intent launchActivity = new Intent(context, DealDetail.class);
        launchActivity.putExtra("fromWidget", true);
        // A row's fill-in intent, with its action and deal extra, is merged into this template
        // when the row is clicked.
        PendingIntent detailPendingIntent = PendingIntent.getActivity(context, 0, launchActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.widget_list, detailPendingIntent);

        Intent intentHome = new Intent(context, Home.class);
        intentHome.putExtra("fromWidget", true);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Flag 0 keeps an existing matching PendingIntent as it is. It does not clash with the
        // DealDetail one, which shares request code 0, because the target class differs.
        PendingIntent homePendingIntent = PendingIntent.getActivity(context, 0, intentHome, 0);

        remoteViews.setOnClickPendingIntent(R.id.widget_logo, homePendingIntent);

        Intent intent = new Intent(context, NorroriaWidgetProvider.class);
        intent.setAction(NorroriaWidgetProvider.REFRESH_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // All widgets share request code 0 and this action, so FLAG_UPDATE_CURRENT leaves one
        // PendingIntent holding the last widget id. onReceive ignores that id anyway.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);
        return remoteViews;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refreshes from ListItemProvider come through here too, so they are also counted as
        // refresh clicks.
        if (REFRESH_ACTION.equals(intent.getAction())) {
            Analytics.newInstance().widgetRefreshClicked();
            forceUpdate(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    private void forceUpdate(Context context) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, NorroriaWidgetProvider.class);
            // The host then calls the factory's onDataSetChanged, which is empty, and reads
            // getCount and getViewAt again, picking up the current deals list for every widget id.
            manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(cn), R.id.widget_list);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Analytics.newInstance().widgetRemoved();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Analytics.newInstance().widgetAdded();
    }
}
