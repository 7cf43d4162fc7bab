/*
 * Supplies the rows of the widget's list. Each row shows a deal's cover and title and carries the
 * deal as a fill-in extra for opening DealDetail. The constructor starts an asynchronous request
 * for popular deals, and the list stays empty until it succeeds. The success callback puts the
 * deals at the front and broadcasts REFRESH_ACTION to NorroriaWidgetProvider, which makes the host
 * re-read getCount and getViewAt. The lifecycle hooks do nothing, so data changes only through
 * that callback.
 */
package com.norroria.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.norroria.R;
import com.norroria.Norroria;
import com.norroria.deals.api.RFDeal;
import com.norroria.deals.bean.Deal;
import com.norroria.detail.activity.DealDetail;
import com.norroria.persistence.DatabaseManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListItemProvider implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final DatabaseManager databaseManager;
    private final int widgetId;
    private final Picasso picasso;
    private String packageName;
    /**
     * Synchronized because the request callback writes the list while the host's view calls read
     * it, possibly on different threads.
     */
    private List<Deal> deals = Collections.synchronizedList(new ArrayList<>());

    public ListItemProvider(Context context, Intent intent) {
        this.context = context;
        // Kept so the refresh broadcast can name this widget.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.picasso = Picasso.with(context);
        databaseManager = DatabaseManager.getInstance(context);
        packageName = context.getPackageName();
        RFDeal rfDeal = Norroria.restAdapter().create(RFDeal.class);
        rfDeal.getPopular(1, 100, null, dealFetchedFromApi);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return deals.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(packageName, R.layout.widget_item);
        try {
            // Picasso's get() loads synchronously; the host calls getViewAt off the main thread,
            // so blocking here is allowed. On IOException the row keeps the layout's default
            // image.
            Bitmap cover = picasso.load("http://images.example/" + deals.get(position).cover.path).get();
            remoteView.setImageViewBitmap(R.id.widget_item_image, cover);
        } catch (IOException e) {
            e.printStackTrace();
        }
        remoteView.setTextViewText(R.id.widget_item_title, deals.get(position).title);

        // This fill-in intent is merged into the template that NorroriaWidgetProvider sets on
        // widget_list.
        Intent intent = new Intent(DealDetail.ACTION);
        intent.putExtra(DealDetail.EXTRA_DEAL, deals.get(position));
        remoteView.setOnClickFillInIntent(R.id.widget_container, intent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; hasStableIds() returns false because positions shift
        // when deals are prepended.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private Callback<Deal[]> dealFetchedFromApi = new Callback<Deal[]>() {
        @Override
        public void success(Deal[] newDeals, Response response) {
            // 204 No Content: nothing to add
            if (response.getStatus() != 204) {
                for (Deal deal : newDeals) {
                    // Each deal goes to index 0, so the order flips: [a, b, c] ends up as [c, b,
                    // a] ahead of any older entries.
                    deals.add(0, deal);
                }
                Intent refreshIntent = new Intent(context, NorroriaWidgetProvider.class);
                refreshIntent.setAction(NorroriaWidgetProvider.REFRESH_ACTION);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                context.sendBroadcast(refreshIntent);
            }
        }

        @Override
        public void failure(RetrofitError error) { }
    };
}
