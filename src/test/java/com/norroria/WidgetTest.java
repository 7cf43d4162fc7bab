/*
 * Creates one home-screen widget through Robolectric's AppWidgetManager shadow and exercises it
 * end to end. A logo click opens Home with fromWidget set, and a refresh click tells the widget
 * host that the list's data changed. The row template points at DealDetail with fromWidget set,
 * and the RemoteViewFactory rows show deals with a fill-in intent carrying the deal. A reflection
 * proxy replaces the manager's internal service so that every data-changed notice lands in
 * staleLists. After refresh that list holds one entry, and once the factory has loaded it holds
 * two.
 */
package com.norroria;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.norroria.deals.bean.Deal;
import com.norroria.detail.activity.DealDetail;
import com.norroria.home.Home;
import com.norroria.widget.NorroriaWidgetProvider;
import com.norroria.widget.RemoteViewFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {

    @Test
    public void widgetListsTrendyDealsOpensThemAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Records what the widget host is told, as the framework has no widget service here.
        List<Object[]> staleLists = new ArrayList<>();
        // Every proxied call returns null, and only notifyAppWidgetViewDataChanged calls are
        // recorded. As the assertions read them, argument 1 is the widget id array and argument 2
        // is the collection view id.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("notifyAppWidgetViewDataChanged")) {
                staleLists.add(args);
            }
            return null;
        }));
        // The proxy is installed before the widget is created, so any notice sent from then on is
        // recorded.
        int widgetId = shadowOf(manager).createWidget(NorroriaWidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(manager).getViewFor(widgetId);

        widget.findViewById(R.id.widget_logo).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromWidget", false));
        widget.findViewById(R.id.widget_refresh).performClick();
        // The main looper is idled so that work posted by the refresh click has run before
        // counting notices.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, staleLists.size());
        assertArrayEquals(new int[]{widgetId}, (int[]) staleLists.get(0)[1]);
        assertEquals(R.id.widget_list, staleLists.get(0)[2]);
        // FLAG_NO_CREATE returns only an existing matching pending intent, so the provider must
        // already have built this template for DealDetail with request code 0.
        PendingIntent template = PendingIntent.getActivity(app, 0, new Intent(app, DealDetail.class), PendingIntent.FLAG_NO_CREATE);
        assertTrue(shadowOf(template).getSavedIntent().getBooleanExtra("fromWidget", false));

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(RemoteViewFactory.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // The factory's load must end with 12 rows and must send a second data-changed notice of
        // its own.
        waitFor(() -> rows.getCount() == 12 && staleLists.size() == 2);
        // getViewAt waits for the cover, which must not be done on the main thread.
        RemoteViews first = Executors.newSingleThreadExecutor().submit(() -> rows.getViewAt(0)).get();
        // Marked, as the widget host marks a collection's rows, so that fill-in intents apply.
        ReflectionHelpers.callInstanceMethod(first, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        // Inflates the row with no parent, which is enough for reading its views and tags.
        View row = first.apply(app, null);
        // Row 0 is the first deal in the trendy order, which DealsApi sorts by most up-votes.
        assertEquals("Perceuse visseuse Forza 18V", ((TextView) row.findViewById(R.id.widget_item_title)).getText().toString());
        // The framework stores a row's fill-in intent as a view tag under this internal id. Its
        // mFillIntent field carries the Deal parcelable that DealDetail reads, here deal 7.
        int fillInTag = Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null);
        Intent fillIn = ReflectionHelpers.getField(row.findViewById(R.id.widget_container).getTag(fillInTag), "mFillIntent");
        assertEquals(7, ((Deal) fillIn.getParcelableExtra(DealDetail.EXTRA_DEAL)).dealId);
    }
}
