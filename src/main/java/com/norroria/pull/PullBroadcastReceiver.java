/*
 * On each broadcast it fetches deals newer than the most recent stored date, saves them, and posts
 * a notification that opens Home. The request is asynchronous, so the callback works only with the
 * final locals captured in onReceive. The first time a pull brings deals, the notification gets
 * yes and no actions and the preference is marked as asked, so later pulls post it without
 * actions. A 204 response or a failure posts nothing.
 */
package com.norroria.pull;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.novoda.notils.logger.simple.Log;
import com.norroria.R;
import com.norroria.Norroria;
import com.norroria.deals.api.RFDeal;
import com.norroria.deals.bean.Deal;
import com.norroria.home.Home;
import com.norroria.persistence.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PullBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.norroria.PullBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Intent home = new Intent(context, Home.class);
        home.putExtra("fromNotification", true);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, keeping
        // fromNotification current.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, home, PendingIntent.FLAG_UPDATE_CURRENT);
        // DEFAULT_ALL turns on every default (sound, vibration, lights). Auto-cancel
        // dismisses the notification on tap.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_notif_norroria)
            .setContentTitle(context.getString(R.string.notification_p1))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentText(context.getString(R.string.notification_p2));
        final PullPreference pullPreference = PullPreference.newInstance(context);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This date is the lower bound of the request, so only deals after the last stored one
        // come back.
        final Date mostRecentDate = DatabaseManager.getInstance(context).getMostRecentDate();
        // A fixed pattern and locale keep the date string the same whatever the device locale is.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        final RFDeal rfDeal = Norroria.restAdapter().create(RFDeal.class);
        // The callback runs after onReceive has returned.
        rfDeal.get(1, 200, simpleDateFormat.format(mostRecentDate), new Callback<Deal[]>() {

            @Override
            public void success(Deal[] deals, Response response) {
                // 204 No Content: nothing new since the last stored deal
                if (response.getStatus() == 204) {
                    Log.e("No new deals");
                } else {
                    for (Deal deal : deals) {
                        DatabaseManager.getInstance(context).save(deal);
                    }
                    // neverAsked defaults to true, so the very first pull with deals takes this
                    // branch; justAsked() makes every later pull skip it.
                    if (pullPreference.neverAsked()) {
                        pullPreference.justAsked();
                        // The first pull notification asks whether to keep pulling; Home stores
                        // the answer.
                        builder.addAction(0, context.getString(R.string.notification_yes), answer(context, home, true))
                                .addAction(0, context.getString(R.string.notification_no), answer(context, home, false));
                    }
                    // Id 0 replaces any earlier pull notification instead of stacking a new one.
                    notificationManager.notify(0, builder.build());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed pull is only logged; the next try comes with the next alarm.
                Log.e(error.getMessage());
            }

        });
    }

    /**
     * Copies the content intent and adds the answer extra. Request codes 1 and 2 differ from the
     * content intent's 0, so all three PendingIntents stay separate.
     */
    private static PendingIntent answer(Context context, Intent home, boolean wantsPulling) {
        Intent answer = new Intent(home).putExtra("wantsPulling", wantsPulling);
        // Extras don't tell PendingIntents apart, so each answer has its own request code.
        return PendingIntent.getActivity(context, wantsPulling ? 1 : 2, answer, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
