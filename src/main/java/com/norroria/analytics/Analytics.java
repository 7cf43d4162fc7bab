/*
 * Records user events by writing one info line to the Android log under the tag Analytics. The
 * line holds the event name and, when there is one, its subject. Each public method fixes the
 * event name and builds the subject: deals are named by their server dealId, and the app's opening
 * by the launch intent's extra keys.
 */
package com.norroria.analytics;

import android.content.Intent;
import android.util.Log;

import com.norroria.deals.bean.Deal;
import com.norroria.deals.fragment.DealsFragment;

/**
 * The app's events. No analytics service can be had here, so each event is written as one log
 * line naming the event and its subject.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static Analytics newInstance() {
        return new Analytics();
    }

    private void log(String event, Object subject) {
        // A null subject leaves just the event name, as for notificationClicked; otherwise a space
        // and the subject's toString follow.
        Log.i(TAG, subject == null ? event : event + " " + subject);
    }

    private static String dealId(Deal deal) {
        // A null deal is logged as "no deal" instead of throwing.
        return deal == null ? "no deal" : "deal " + deal.dealId;
    }

    public void appOpened(Intent intent) {
        // With no extras the opening is logged as from the launcher; otherwise the set of extra
        // keys is logged.
        log("appOpened", intent.getExtras() == null ? "launcher" : intent.getExtras().keySet());
    }

    public void notificationClicked() {
        log("notificationClicked", null);
    }

    public void pullNotificationAccepted() {
        log("pullNotificationAccepted", null);
    }

    public void pullNotificationDenied() {
        log("pullNotificationDenied", null);
    }

    public void widgetOpenApp() {
        log("widgetOpenApp", null);
    }

    public void widgetDealClicked(Deal deal) {
        log("widgetDealClicked", dealId(deal));
    }

    public void widgetAdded() {
        log("widgetAdded", null);
    }

    public void widgetRemoved() {
        log("widgetRemoved", null);
    }

    public void widgetRefreshClicked() {
        log("widgetRefreshClicked", null);
    }

    public void openSourceLicensesOpened() {
        log("openSourceLicensesOpened", null);
    }

    public void dealClickedFromList(DealsFragment.Type type, Deal deal) {
        // The list type comes first, for example "dealClickedFromList NEW deal 3".
        log("dealClickedFromList", type + " " + dealId(deal));
    }

    public void dealShared(Deal deal, Intent intent) {
        // An intent with no component logs its target as "null", as string concatenation writes
        // null.
        log("dealShared", dealId(deal) + " to " + intent.getComponent());
    }

    public void seeGoodDeal(Deal deal) {
        log("seeGoodDeal", dealId(deal));
    }

    public void seeProductPageClicked(Deal deal) {
        log("seeProductPageClicked", dealId(deal));
    }

    public void dealBookmarked(Deal deal) {
        log("dealBookmarked", dealId(deal));
    }

    public void removeBookmarked(Deal deal) {
        log("removeBookmarked", dealId(deal));
    }

    public void voteUpAndDownClicked(Deal deal) {
        log("voteUpAndDownClicked", dealId(deal));
    }
}
