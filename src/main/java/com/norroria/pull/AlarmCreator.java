/*
 * Schedules a daily repeating, device-waking broadcast to PullBroadcastReceiver at the next local
 * 17:00 through AlarmManager, and cancels it on request. newInstance builds the start time, the
 * broadcast PendingIntent and the preference store once. set() and remove() both use that
 * PendingIntent, so cancelling matches the alarm that set() scheduled. Each successful set also
 * records in PullPreference that an alarm exists.
 */
package com.norroria.pull;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.novoda.notils.logger.simple.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmCreator {

    private static final long THIRTY_SECONDS_IN_MILLIS = 1000 * 30;
    /**
     * 24 h × 60 min × 60 s × 1000 ms.
     */
    private static final long ONE_DAY_IN_MILLIS = 86400000;
    private static final int NO_FLAG = 0;
    private static final int REQUEST_CODE = 0;
    private final AlarmManager manager;
    private final Calendar calendar;
    private final PendingIntent pendingIntent;
    private final PullPreference preference;

    /**
     * The trigger is the next 17:00:00.000 local time: today, or tomorrow once that moment is past.
     */
    public static AlarmCreator newInstance(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 18:30, today's 17:00 is already past, so the first trigger moves to 17:00
        // tomorrow; at 09:00 it stays today.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PullBroadcastReceiver.class);
        // Request code 0 and no flags: a later call with an equal intent returns the same
        // PendingIntent, which is what lets remove() cancel it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, NO_FLAG);
        PullPreference preference = PullPreference.newInstance(context);
        return new AlarmCreator(calendar, manager, pendingIntent, preference);
    }

    public AlarmCreator(Calendar calendar, AlarmManager manager, PendingIntent pendingIntent, PullPreference preference) {
        this.manager = manager;
        this.calendar = calendar;
        this.pendingIntent = pendingIntent;
        this.preference = preference;
    }

    public void set() {
        set(calendar.getTimeInMillis(), ONE_DAY_IN_MILLIS, pendingIntent);
    }

    /**
     * RTC_WAKEUP uses wall-clock time and wakes the device; the inexact variant lets the system
     * shift delivery to batch alarms.
     */
    public void set(long when, long repeatTime, PendingIntent pendingIntent) {
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, when, repeatTime, pendingIntent);
        // The flag is written only after scheduling and stays set after remove().
        preference.alarmSet();
    }

    public void remove() {
        Log.e("cancel");
        manager.cancel(pendingIntent);
    }
}
