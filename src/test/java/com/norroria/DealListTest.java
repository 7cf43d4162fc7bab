/*
 * Drives the Home screen's Popular, New and Saved tabs against the test deals API and the app's
 * database. It checks what each list holds after loads, pulls to refresh, scrolling to the end,
 * and returning from the detail screen. AppTest's tab helper waits until a tab's first load has
 * hidden its progress view; pull fires the swipe layout's refresh listener and waits until
 * refreshing stops. Other tests check the row texts, saving deals to the database, and that a
 * clicked deal reaches DealDetail intact through a parcel.
 */
package com.norroria;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norroria.deals.bean.Bookmark;
import com.norroria.deals.bean.Deal;
import com.norroria.deals.fragment.DealsFragment;
import com.norroria.detail.activity.DealDetail;
import com.norroria.home.Home;
import com.norroria.persistence.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealListTest extends AppTest {

    /**
     * Positions of the tabs in Home's pager.
     */
    private static final int POPULAR = 0;
    private static final int NEW = 1;
    private static final int SAVED = 2;

    /**
     * Also the README's start command: it prints what the Popular tab lists.
     */
    @Test
    public void popularTabListsTrendyDeals() throws Exception {
        List<String> titles = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (Deal deal : listed(tab(Robolectric.setupActivity(Home.class), POPULAR))) {
            titles.add(deal.title);
            ids.add(deal.dealId);
        }
        System.out.println("Popular tab: " + titles);
        // The exact dealIds, in order, that the Popular tab must list for the twelve deals served.
        assertEquals(Arrays.asList(4, 12, 2, 9, 6, 8, 1, 11, 5, 10, 3, 7), ids);
    }

    @Test
    public void popularPullReloadsKeepsTheListOn204AndStopsWhenRefused() throws Exception {
        DealsFragment popular = tab(Robolectric.setupActivity(Home.class), POPULAR);
        serve(firstDeals(3));
        pull(popular);
        assertEquals(3, listed(popular).size());

        // With no deals served, and then with the server stopped, a pull must leave the three
        // deals listed and still end the refreshing, or waitFor times out.
        serve(firstDeals(0));
        pull(popular);
        assertEquals(3, listed(popular).size());

        stopApi();
        pull(popular);
        assertEquals(3, listed(popular).size());
    }

    private static void pull(DealsFragment tab) throws Exception {
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_container);
        // The refresh listener is read by reflection from the field mListener. Refreshing is
        // turned on first, so waitFor sees it cleared only once the tab's load has ended.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void newTabStoresDealsAndPutsNewlyStoredOnesAtTheTopWhenScrolledToTheEnd() throws Exception {
        DealsFragment newTab = tab(Robolectric.setupActivity(Home.class), NEW);
        assertEquals(12, listed(newTab).get(0).dealId);
        assertEquals(12, DatabaseManager.getInstance().getAllDeals().size());

        // Deletes a stored row straight in SQLite, behind DatabaseManager, so the next load finds
        // deal 1 new. That deal must then top the list, the list must stay twelve long, and the
        // row must be back.
        SQLiteDatabase database = RuntimeEnvironment.getApplication().openOrCreateDatabase("norroria.db", 0, null);
        database.delete("deal", "dealId = ?", new String[]{"1"});
        database.close();
        ListView list = list(newTab);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> listed(newTab).get(0).dealId == 1);
        assertEquals(12, listed(newTab).size());
        assertNotNull(DatabaseManager.getInstance().getDeal(1));
    }

    @Test
    public void savedTabListsBookmarksAndRefreshesAfterTheDetailScreen() throws Exception {
        // A Bookmark with no deal is saved first; the Saved tab must still show its empty text and
        // the icon above it.
        DatabaseManager.getInstance().save(new Bookmark());
        Home home = Robolectric.setupActivity(Home.class);
        List<Deal> popular = listed(tab(home, POPULAR));
        Deal deal = popular.get(0);
        DealsFragment saved = tab(home, SAVED);
        TextView empty = saved.getView().findViewById(R.id.empty_text);
        assertEquals(home.getString(R.string.no_bookmarked_deal), empty.getText().toString());
        assertNotNull(empty.getCompoundDrawables()[1]);

        DatabaseManager.getInstance().save(new Bookmark(deal));
        // dealClicked starts the detail screen for a result. Feeding back RESULT_CANCELED must
        // make the Saved tab reload and list the deal bookmarked in the meantime.
        home.dealClicked(deal);
        Intent detail = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(detail, Activity.RESULT_CANCELED, null);
        assertEquals(deal.dealId, listed(saved).get(0).dealId);
        DatabaseManager.getInstance().save(new Bookmark(popular.get(1)));
        pull(saved);
        assertEquals(2, listed(saved).size());
    }

    @Test
    public void savingAStoredDealUpdatesItsRow() throws Exception {
        DatabaseManager database = DatabaseManager.getInstance();
        // save returns 1 for a new dealId and 0 for one already stored. The update keeps a single
        // row, takes the new title and votes, and keeps the cover path.
        assertEquals(1, database.save(deal(1)));
        Deal changed = deal(1);
        changed.title = "Casque Sonora X2, prix en baisse";
        changed.votes.ups = 99;
        assertEquals(0, database.save(changed));
        Deal stored = database.getDeal(1);
        assertEquals("Casque Sonora X2, prix en baisse", stored.title);
        assertEquals(99, stored.votes.ups);
        assertEquals("covers/casque-bluetooth-sonora-x2.jpg", stored.cover.path);
        assertEquals(1, database.getAllDeals().size());
    }

    @Test
    public void clickOpensTheDetailWithTheDeal() throws Exception {
        Home home = Robolectric.setupActivity(Home.class);
        DealsFragment newTab = tab(home, NEW);
        Deal deal = listed(newTab).get(0);
        // A listed deal has its local row id, but the id read back from the parcel is 0. Once that
        // id is copied over, every other field must match, nested beans included.
        assertNotEquals(0, deal.id);
        list(newTab).performItemClick(null, 0, 0);

        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DealDetail.ACTION, intent.getAction());
        // Writing the intent to a real Parcel and reading it back runs Deal's writeToParcel and
        // CREATOR, not just the in-memory extras.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Deal back = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra(DealDetail.EXTRA_DEAL);
        assertEquals(0, back.id);
        back.id = deal.id;
        assertSameFields(deal, back);
    }

    private static void assertSameFields(Object expected, Object actual) throws IllegalAccessException {
        for (Field field : expected.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = field.get(expected);
            // Fields holding the app's own beans are compared field by field. Their local id is
            // skipped, since parcels leave it at 0, while Deal's own id is compared because the
            // test copied it over.
            if (value != null && value.getClass().getName().startsWith("com.norroria")) {
                assertSameFields(value, field.get(actual));
            } else if (!field.getName().equals("id") || expected instanceof Deal) {
                assertEquals(field.getName(), value, field.get(actual));
            }
        }
    }

    @Test
    public void rowsShowTheirDeal() throws Exception {
        ListView list = list(tab(Robolectric.setupActivity(Home.class), POPULAR));
        // A range inside one month names the month once, as in the row at position 6; the range at
        // position 2 names both months.
        TextView[] sameMonth = row(list, 6);
        assertEquals("05 - 20 mars", sameMonth[0].getText().toString());
        assertEquals("28 mars - 03 avril", row(list, 2)[0].getText().toString());
        assertEquals(Arrays.asList("149.00 €", "229.00 €", "87", "5", "Aspirateur robot Netto 300", "Aspirateur robot Netto 300 à 149.00 € au lieu de 229.00 €."),
                Arrays.asList(text(row(list, 2), 1, 7)));
        // Only the old price is struck through.
        assertTrue((row(list, 2)[2].getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse((row(list, 2)[1].getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    /**
     * The row's date, price, old price, votes up and down, title and description.
     */
    private static TextView[] row(ListView list, int position) {
        // With no recycled view, getView inflates a new row bound to the deal at that position.
        android.view.View row = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.deal_date, R.id.deal_price, R.id.deal_old_price, R.id.deal_up_number, R.id.deal_down_number, R.id.deal_product_name, R.id.deal_product_description};
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = row.findViewById(ids[i]);
        }
        return views;
    }

    /**
     * Copies the texts from index from up to, but not including, to; text(row, 1, 7) gives the
     * price through the description.
     */
    private static String[] text(TextView[] views, int from, int to) {
        String[] texts = new String[to - from];
        for (int i = from; i < to; i++) {
            texts[i - from] = views[i].getText().toString();
        }
        return texts;
    }
}
