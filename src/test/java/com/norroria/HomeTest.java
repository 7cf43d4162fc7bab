/*
 * Drives the Home activity under Robolectric and checks what can be reached from it: the tabs in
 * the action bar's custom view, the settings and licences menu entries, and what opening Home from
 * the pull notification does. The first two tests each build their own Home. The third launches
 * Home three times and shares application-wide state across the launches: the notification
 * manager, the alarm manager and the pull preference. The launch order matters there: the alarm is
 * armed first, a "false" answer clears it, and a "true" answer turns the preference back on.
 */
package com.norroria;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norroria.home.Home;
import com.norroria.home.Settings;
import com.norroria.pull.AlarmCreator;
import com.norroria.pull.PullPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsThreeTabs() {
        Home home = Robolectric.setupActivity(Home.class);
        ViewGroup tabBar = (ViewGroup) home.getSupportActionBar().getCustomView();
        // The tab bar is whatever custom view Home puts in the support action bar, so adding or
        // removing a tab there must change this count.
        assertEquals(3, tabBar.getChildCount());
    }

    @Test
    public void menuOpensSettingsAndTheLicences() {
        Home home = Robolectric.setupActivity(Home.class);
        shadowOf(home).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(home).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the check passes as long
        // as the intent reaches Settings, however it names it.
        assertEquals(Settings.class.getName(), home.getPackageManager().resolveActivity(settings, 0).activityInfo.name);

        shadowOf(home).clickMenuItem(R.id.osl);
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        // find walks the dialog's whole view tree, so the check does not depend on where the
        // WebView sits in the licence dialog's layout.
        WebView notices = find(licences.getWindow().getDecorView(), WebView.class);
        // Robolectric keeps the last loadDataWithBaseURL call, so the notices must be loaded that
        // way; a loadUrl call would leave this null.
        assertTrue(shadowOf(notices).getLastLoadDataWithBaseURL().data.contains("ORMLite"));
    }

    /**
     * Depth-first, pre-order search that counts the view itself. It returns the first match or
     * null. For a plain View, the loop condition is false at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeFromTheNotificationDismissesItAndStoresTheAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Notification id 0 is posted beforehand, so the null at the next check proves that Home
        // removed it.
        notifications.notify(0, new Notification());
        // The alarm is armed before the first launch, so the next checks can tell keeping it from
        // cancelling it.
        AlarmCreator.newInstance(app).set();

        // With fromNotification but no wantsPulling extra, Home must dismiss the notification and
        // leave the alarm scheduled.
        Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("fromNotification", true)).setup();
        assertNull(shadowOf(notifications).getNotification(0));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // A "false" answer must both store the preference and cancel the daily alarm.
        Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("fromNotification", true).putExtra("wantsPulling", false)).setup();
        assertFalse(PullPreference.newInstance(app).wantsPulling());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // A "true" answer flips the stored preference back; only the preference is checked here.
        Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("fromNotification", true).putExtra("wantsPulling", true)).setup();
        assertTrue(PullPreference.newInstance(app).wantsPulling());
    }
}
