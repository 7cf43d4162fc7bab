/*
 * Runs on IntentService's worker thread and handles any intent the same way. It dismisses
 * notification id 0, the id PullBroadcastReceiver posts under, and stores that pulling is no
 * longer wanted.
 */
package com.norroria.pull;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.novoda.notils.logger.simple.Log;

public class CancelIntentService extends IntentService {

    public CancelIntentService() {
        super(CancelIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("Cancel biatch");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        PullPreference pullPreference = PullPreference.newInstance(this);
        // This setter also sends the "denied" analytics event.
        pullPreference.wantsPulling(false);
    }
}
