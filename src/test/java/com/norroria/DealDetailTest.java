/*
 * Opens the DealDetail screen under Robolectric with deals fetched from the test deals API, and
 * checks what it shows and what its buttons, share item and vote area do. Each test builds the
 * activity from an intent carrying a parcelled Deal and idles the main looper so posted work
 * finishes. It then reads views or the intents the screen started. Bookmark state is checked
 * through DatabaseManager, whose singleton AppTest clears before each test.
 */
package com.norroria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.ShareActionProvider;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.norroria.deals.bean.Bookmark;
import com.norroria.deals.bean.Deal;
import com.norroria.detail.activity.DealDetail;
import com.norroria.persistence.DatabaseManager;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealDetailTest extends AppTest {

    private static ActivityController<DealDetail> open(Deal deal) {
        return open(new Intent(DealDetail.ACTION).putExtra(DealDetail.EXTRA_DEAL, deal));
    }

    private static ActivityController<DealDetail> open(Intent intent) {
        // setup runs create, start, resume and makes the activity visible; the idle then lets work
        // posted during startup run before the asserts.
        ActivityController<DealDetail> controller = Robolectric.buildActivity(DealDetail.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static List<String> texts(DealDetail detail) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.deal_votes_up, R.id.deal_votes_down, R.id.deal_price, R.id.deal_normal_price, R.id.deal_dealer, R.id.deal_date, R.id.deal_product_name, R.id.deal_product_description}) {
            texts.add(((TextView) detail.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The texts deal 2 should show, in the order texts reads its views: votes up and down, price,
     * normal price, dealer, date, name and description.
     */
    private static final List<String> DEAL_2 = Arrays.asList("87", "5", "149.00 €", "Prix normal : 229.00 €", "MaisonPlus", "28 mars - 03 avril",
            "Aspirateur robot Netto 300", "Aspirateur robot Netto 300 à 149.00 € au lieu de 229.00 €.");

    @Test
    public void detailShowsItsDeal() throws Exception {
        List<String> loaded = new ArrayList<>();
        // The transformer sees each image request, so the list records which URLs the screen asked
        // Picasso to load. setSingletonInstance is allowed only because AppTest cleared Picasso's
        // singleton beforehand.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer(request -> {
            loaded.add(request.uri.toString());
            return request;
        }).build());
        DealDetail detail = open(deal(2)).get();
        assertEquals(Arrays.asList("http://media.example/covers/aspirateur-robot-netto-300.jpg"), loaded);
        assertEquals(DEAL_2, texts(detail));
        assertTrue((((TextView) detail.findViewById(R.id.deal_normal_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void bookmarkButtonAddsThenRemovesTheBookmark() throws Exception {
        Deal deal = deal(1);
        FloatingActionButton bookmark = open(deal).get().findViewById(R.id.bookmark_floating_action);
        bookmark.performClick();
        assertTrue(DatabaseManager.getInstance().isBookmarked(deal));
        assertEquals(R.drawable.ic_fab_bookmarked, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        // A Bookmark with no deal sits beside this deal's bookmark. The reopened screen must still
        // show the deal as bookmarked, and a click must remove only its bookmark.
        DatabaseManager.getInstance().save(new Bookmark());
        bookmark = open(deal).get().findViewById(R.id.bookmark_floating_action);
        assertEquals(R.drawable.ic_fab_bookmarked, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        assertFalse(DatabaseManager.getInstance().isBookmarked(deal));
        assertEquals(R.drawable.ic_fab_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void seeButtonsOpenTheDealAndItsProductPageForASavedDeal() throws Exception {
        DatabaseManager.getInstance().save(new Bookmark(deal(1)));
        // The screen gets the deal as DatabaseManager returns it from a stored bookmark, not as
        // parsed from the API.
        DealDetail detail = open(DatabaseManager.getInstance().getAllBookmarks().get(0).deal).get();
        detail.findViewById(R.id.deal_see).performClick();
        Intent see = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, see.getAction());
        assertEquals("http://deals.example/go/1", see.getDataString());
        detail.findViewById(R.id.deal_product).performClick();
        assertEquals("http://catalog.example/categorie/casque-audio/Sonora/501-casque-bluetooth-sonora-x2", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareItemCarriesTheShareText() throws Exception {
        DealDetail detail = open(deal(2)).get();
        // The share intent set on the ShareActionProvider is held by ActivityChooserModel under
        // the default history file name. Reflection gets that model for this activity and reads
        // its intent.
        Class<?> models = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = models.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = models.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Aspirateur robot Netto 300 à 149.00 € au lieu de 229.00 € : http://deals.example/2-aspirateur-robot-netto-300",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void votesShowFeatureSoonAndSendNothing() throws Exception {
        DealDetail detail = open(deal(2)).get();
        detail.findViewById(R.id.vote_layout).performClick();
        assertEquals(detail.getString(R.string.feature_soon), ShadowToast.getTextOfLatestToast());
        // No activity may start from a vote click.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void widgetRowOpensItsDeal() throws Exception {
        // Builds the intent as a widget row would: fillIn copies the row intent's action and deal
        // extra into the template, which keeps its component and fromWidget flag.
        Intent template = new Intent(RuntimeEnvironment.getApplication(), DealDetail.class).putExtra("fromWidget", true);
        template.fillIn(new Intent(DealDetail.ACTION).putExtra(DealDetail.EXTRA_DEAL, deal(2)), 0);
        assertEquals(DEAL_2, texts(open(template).get()));
    }

    @Test
    public void recreatedDetailStillShowsAndBookmarksItsDeal() throws Exception {
        Deal deal = deal(2);
        // recreate destroys and rebuilds the activity. The deal must survive that, and the
        // bookmark button must still save it.
        ActivityController<DealDetail> controller = open(deal).recreate();
        assertEquals(DEAL_2, texts(controller.get()));
        controller.get().findViewById(R.id.bookmark_floating_action).performClick();
        assertTrue(DatabaseManager.getInstance().isBookmarked(deal));
    }
}
