/*
 * Shows the Deal carried in its launching Intent and handles the DealView's button callbacks.
 * onCreate reads the deal from the EXTRA_DEAL extra and binds it together with its bookmark state
 * from DatabaseManager. It also logs a widget click when the intent has a fromWidget extra. Each
 * callback records an analytics event before it acts, either opening the tracked deal link or a
 * product page in another app, or saving or removing a Bookmark and rebinding the view. The
 * options menu attaches a plain-text share intent built from the same deal.
 */
package com.norroria.detail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import com.novoda.notils.caster.Views;
import com.norroria.BaseActivity;
import com.norroria.R;
import com.norroria.analytics.Analytics;
import com.norroria.deals.bean.Bookmark;
import com.norroria.deals.bean.Deal;
import com.norroria.detail.view.DealView;
import com.norroria.persistence.DatabaseManager;

public class DealDetail extends BaseActivity implements DealView.Listener {

    public static final String EXTRA_DEAL = "com.norroria.detail.EXTRA_DEAL";
    public static final String ACTION = "com.norroria.DEAL_DETAIL";

    private DealView dealView;

    private ShareActionProvider shareActionProvider;
    /**
     * Only logs the chosen share target together with the deal; the sending itself is left to the
     * provider.
     */
    private ShareActionProvider.OnShareTargetSelectedListener dealShared = new ShareActionProvider.OnShareTargetSelectedListener() {
        @Override
        public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
            Analytics.newInstance().dealShared(getDealFromIntent(), intent);
            return false;
        }
    };
    private DatabaseManager databaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deal);
        final Deal deal = getDealFromIntent();
        dealView = Views.findById(this, R.id.deal_layout_root);
        dealView.setListener(this);
        databaseManager = DatabaseManager.getInstance();
        // Bound on every creation, recreation included, since the views keep no deal of their own.
        dealView.updateWith(deal, databaseManager.isBookmarked(deal));
        checkIfFromWidget(deal);
    }

    private void checkIfFromWidget(Deal deal) {
        if (getIntent().hasExtra("fromWidget")) {
            Analytics.newInstance().widgetDealClicked(deal);
        }
    }

    private Intent createShareIntent(Deal deal) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // share_text is filled with the product meta, the deal price, the regular price and an
        // id-slug pair, so dealId 42 with slug tv-55 gives "42-tv-55".
        String shareText = getString(R.string.share_text, deal.product.meta, deal.dealPrice, deal.price, deal.dealId + "-" + deal.slug);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        return intent;
    }

    public Deal getDealFromIntent() {
        // Returns null when the intent has no EXTRA_DEAL extra. Otherwise it returns the
        // Parcelable deal that the launcher put in the intent.
        return getIntent().hasExtra(EXTRA_DEAL) ? getIntent().getParcelableExtra(EXTRA_DEAL) : null;
    }


    @Override
    public void seeDeal(Deal deal) {
        Analytics.newInstance().seeGoodDeal(deal);
        Uri uri = Uri.parse(deal.linkDealTracked);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void seeProduct(Deal deal) {
        Analytics.newInstance().seeProductPageClicked(deal);
        // The path is the category slug, then the brand, then productId and the product slug
        // joined by a hyphen, so product 7 with slug led-55 ends in "/7-led-55".
        Uri uri = Uri.parse("http://catalog.example/categorie/" + deal.product.category.slug + "/" + deal.product.brand + "/" + deal.product.productId + "-" + deal.product.slug);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void addBookmark(Deal deal) {
        Analytics.newInstance().dealBookmarked(deal);
        Bookmark bookmark = new Bookmark(deal);
        databaseManager.save(bookmark);
        // Rebinding with true switches the button icon and the view's stored flag, so the next
        // click on that button calls removeBookmark.
        dealView.updateWith(deal, true);
    }

    @Override
    public void removeBookmark(Deal deal) {
        Analytics.newInstance().removeBookmarked(deal);
        Bookmark bookmark = new Bookmark(deal);
        databaseManager.remove(bookmark);
        // Rebinding with false resets the view's flag, so the next click on the button calls
        // addBookmark again.
        dealView.updateWith(deal, false);
    }

    private void setShareIntent(Intent shareIntent) {
        shareActionProvider.setShareIntent(shareIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // The share provider exists only after the menu is inflated, so the share intent and the
        // listener are attached here rather than in onCreate.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        shareActionProvider.setOnShareTargetSelectedListener(dealShared);
        setShareIntent(createShareIntent(getDealFromIntent()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
