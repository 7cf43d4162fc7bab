/*
 * Main screen: a custom action bar holds a tab strip bound to a ViewPager of three deal lists
 * (popular, new and saved), with pages fading as they slide. onCreate records the app launch and
 * then reads intent extras to tell whether the app was opened from a notification or from the
 * widget. A notification can carry a pull choice, which is stored and may cancel the alarm.
 * Clicking a deal opens the detail screen for a result, and its return makes the saved tab reload
 * bookmarks. The options menu shows a licenses dialog or opens the settings screen.
 */
package com.norroria.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.novoda.notils.logger.simple.Log;
import com.norroria.BaseActivity;
import com.norroria.R;
import com.norroria.actionbar.ActionBarPagerAdapter;
import com.norroria.actionbar.TabBarView;
import com.norroria.analytics.Analytics;
import com.norroria.deals.bean.Deal;
import com.norroria.deals.fragment.DealsFragment;
import com.norroria.detail.activity.DealDetail;
import com.norroria.home.bean.menu.MenuItem;
import com.norroria.pull.AlarmCreator;
import com.norroria.pull.PullPreference;

import de.psdev.licensesdialog.LicensesDialog;

import java.util.ArrayList;
import java.util.List;

public class Home extends BaseActivity implements DealsFragment.Listener {

    /**
     * Request code for the deal detail screen; onActivityResult matches on it to know the saved
     * tab needs refreshing.
     */
    private static final int REQUEST_DEAL_BOOKMARKED = 0;
    /**
     * Pager index of the saved-deals tab, matching the third item added in createMenuItems.
     */
    private static final int BOOKMARK_TAB = 2;

    private ActionBarPagerAdapter pagerAdapter;

    // fades pages out as they move away from the centre
    private ViewPager.PageTransformer viewPagerTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View view, float position) {
            // The centred page (position 0) gives |0 - 1| = 1, fully opaque; halfway off (0.5)
            // gives 0.5; one full page away (1 or -1) gives 0, invisible.
            float normalizedPosition = Math.abs(Math.abs(position) - 1.0F);
            view.setAlpha(normalizedPosition);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Analytics receives the launch intent, then the two checks below read extras from that
        // same intent.
        Analytics.newInstance().appOpened(getIntent());
        setupActionBar();
        checkIfFromNotification();
        checkIfFromWidget();
    }

    private void checkIfFromWidget() {
        Intent intent = getIntent();
        // The widget sets this extra only as a marker; its value is never read.
        if (intent.hasExtra("fromWidget")) {
            Analytics.newInstance().widgetOpenApp();
        }
    }

    private void checkIfFromNotification() {
        Log.e("isFromNotification", isFromNotification());
        if (isFromNotification()) {

            // dismiss the notification that opened the app
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifyManager.cancel(0);

            // Without a wantsPulling extra this was an ordinary notification tap, so only the
            // click is recorded. With it, the boolean is the user's answer to the pull prompt and
            // is stored in PullPreference.
            if (!getIntent().hasExtra("wantsPulling")) {
                Log.e("! hasExtra wantsPulling");
                Analytics.newInstance().notificationClicked();
            } else {
                boolean wantsPulling = getIntent().getBooleanExtra("wantsPulling", false);
                PullPreference pullPreference = PullPreference.newInstance(this);
                pullPreference.wantsPulling(wantsPulling);

                if (wantsPulling) {
                    Log.e("wantsPulling");
                    Analytics.newInstance().pullNotificationAccepted();
                } else {
                    Log.e("!wantsPulling");
                    // Declining also cancels the scheduled alarm, so no further pulls run after
                    // the preference is switched off.
                    AlarmCreator alarmCreator = AlarmCreator.newInstance(this);
                    alarmCreator.remove();

                    Analytics.newInstance().pullNotificationDenied();
                }
            }
        }

    }

    private boolean isFromNotification() {
        return getIntent().hasExtra("fromNotification");
    }

    /**
     * List order sets the tab order, so SAVED lands at index 2, the index BOOKMARK_TAB and
     * onActivityResult depend on.
     */
    private List<MenuItem> createMenuItems() {
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(getString(R.string.title_popular), R.drawable.ic_popular, DealsFragment.newInstance(DealsFragment.Type.POPULAR)));
        menuItems.add(new MenuItem(getString(R.string.title_new), R.drawable.ic_new, DealsFragment.newInstance(DealsFragment.Type.NEW)));
        menuItems.add(new MenuItem(getString(R.string.title_saved), R.drawable.ic_saved, DealsFragment.newInstance(DealsFragment.Type.SAVED)));

        return menuItems;
    }

    private void setupActionBar() {
        // Inflated with no parent because the action bar attaches the view itself through
        // setCustomView.
        View customActionBarView = LayoutInflater.from(this).inflate(R.layout.ab_layout, null);
        TabBarView tabBarView = customActionBarView.findViewById(R.id.tab_bar);
        // setDisplayOptions replaces every display flag, leaving only the custom view shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(customActionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        List<MenuItem> menuItems = createMenuItems();
        // Kept in a field so onActivityResult can reach the saved tab's fragment later.
        this.pagerAdapter = new ActionBarPagerAdapter(getSupportFragmentManager(), menuItems);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setPageTransformer(false, viewPagerTransformer);
        tabBarView.setStripColor(Color.WHITE);
        // Called after the pager has its adapter, so the tab strip can read the pages it mirrors.
        tabBarView.setViewPager(viewPager);
    }

    @Override
    public void dealClicked(Deal deal) {
        // Opens the detail screen through its intent action, passing the clicked deal as an extra.
        Intent intent = new Intent(DealDetail.ACTION);
        intent.putExtra(DealDetail.EXTRA_DEAL, deal);
        startActivityForResult(intent, REQUEST_DEAL_BOOKMARKED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled;
        // The licenses dialog builds its notices from a raw resource file; unknown menu items go
        // to the superclass.
        if (item.getItemId() == R.id.osl) {
            Analytics.newInstance().openSourceLicensesOpened();

            new LicensesDialog.Builder(this)
                    .setTitle(getString(R.string.openSourceLicenses))
                    .setDividerColorId(R.color.norroria_blue)
                    .setNotices(R.raw.licenses)
                    .build()
                    .show();

            handled = true;
        } else if (item.getItemId() == R.id.settings) {
            // This is com.norroria.home.Settings.ACTION, the custom settings action, not the
            // platform settings class.
            Intent intent = new Intent(Settings.ACTION);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // resultCode and data are not checked, so the saved tab reloads even when the detail
        // screen returns cancelled. The cast holds because createMenuItems puts a DealsFragment at
        // index 2.
        if (requestCode == REQUEST_DEAL_BOOKMARKED) {
            ((DealsFragment) pagerAdapter.getItem(BOOKMARK_TAB)).refreshBookmarks();
        }
    }

}
