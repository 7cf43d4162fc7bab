/*
 * On any broadcast it receives, without looking at the intent, it rebuilds the daily pull alarm
 * when pulling is wanted. This matters because AlarmManager alarms do not survive a reboot, and
 * pulling counts as wanted unless it was set to false.
 */
package com.norroria.pull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmCreator alarmCreator = AlarmCreator.newInstance(context);
        PullPreference pullPreference = PullPreference.newInstance(context);
        if (pullPreference.wantsPulling()) {
            alarmCreator.set();
        }
    }
}
