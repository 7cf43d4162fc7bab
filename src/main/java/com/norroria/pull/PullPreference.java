/*
 * Wraps three flags behind the pull feature: pullEnabled, which reads as true when absent;
 * neverAsked, also true when absent; and alarmSet, false when absent. The pullEnabled methods also
 * send analytics events, so reading or writing that flag reports something each time.
 */
package com.norroria.pull;

import android.content.Context;
import android.content.SharedPreferences;

import com.norroria.analytics.Analytics;

/**
 * Holds flags in the "com.norroria" preferences file. commit() writes synchronously.
 */
public class PullPreference {

    private final SharedPreferences sharedPreferences;

    public static PullPreference newInstance(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.norroria", Context.MODE_PRIVATE);
        return new PullPreference(sharedPreferences);
    }

    public PullPreference(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Sends the "accepted" event on every read, whatever value is stored.
     */
    public boolean wantsPulling() {
        Analytics.newInstance().pullNotificationAccepted();
        return sharedPreferences.getBoolean("pullEnabled", true);
    }

    /**
     * After removal the key is absent, so wantsPulling() again returns the default true.
     */
    public void removePulling() {
        Analytics.newInstance().pullNotificationDenied();
        sharedPreferences.edit().remove("pullEnabled").commit();
    }

    /**
     * Sends the "denied" event even when wantsIt is true.
     */
    public void wantsPulling(boolean wantsIt) {
        Analytics.newInstance().pullNotificationDenied();
        sharedPreferences.edit().putBoolean("pullEnabled", wantsIt).commit();
    }

    public boolean neverAsked() {
        return sharedPreferences.getBoolean("neverAsked", true);
    }

    public boolean isAlarmSet() {
        return sharedPreferences.getBoolean("alarmSet", false);
    }

    public void alarmSet() {
        sharedPreferences.edit().putBoolean("alarmSet", true).commit();
    }

    public void justAsked() {
        sharedPreferences.edit().putBoolean("neverAsked", false).commit();
    }
}
