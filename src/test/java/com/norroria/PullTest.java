/*
 * Checks the daily pull and the components around it: the repeating alarm armed at app start and
 * toggled from Settings, the broadcast receiver that fetches deals and posts notification id 0,
 * the reboot receiver that re-arms the alarm, and the cancel service. Alarms and notifications are
 * read from Robolectric's shadows of the application's system services. Each assertion therefore
 * sees the state left by every call before it in the same test. The first test expects an alarm
 * before it sets any, so application start must already have armed it.
 */
package com.norroria;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norroria.home.Home;
import com.norroria.home.Settings;
import com.norroria.persistence.DatabaseManager;
import com.norroria.pull.CancelIntentService;
import com.norroria.pull.PullBroadcastReceiver;
import com.norroria.pull.PullPreference;
import com.norroria.pull.RebootReceiver;
import com.norroria.stub.DealsApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PullTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Returns the next scheduled alarm, or null when none is set; the tests read null as "no daily
     * alarm".
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void appStartAndSettingsSetOrRemoveTheDailyAlarm() {
        // Expected trigger: today at 17:00:00.000 local time, or tomorrow if that moment has
        // passed. For example, a run at 09:00 expects today at 17:00, and a run at 18:30 expects
        // tomorrow at 17:00.
        Calendar five = Calendar.getInstance();
        five.set(Calendar.HOUR_OF_DAY, 17);
        five.set(Calendar.MINUTE, 0);
        five.set(Calendar.SECOND, 0);
        five.set(Calendar.MILLISECOND, 0);
        if (five.before(Calendar.getInstance())) {
            five.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The test has set no alarm itself, so this one comes from application start. It must
        // repeat every day.
        assertEquals(five.getTimeInMillis(), alarm().getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());

        Settings settings = Robolectric.setupActivity(Settings.class);
        ListView list = settings.findViewById(R.id.settings_list);
        // Row 0 of the settings list is the notification setting. It starts checked because
        // pulling starts on.
        CheckBox checkbox = list.getChildAt(0).findViewById(R.id.checkbox);
        assertEquals(settings.getString(R.string.setting_notification), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertTrue(checkbox.isChecked());

        // Unchecking the box must both store "off" and cancel the alarm.
        checkbox.performClick();
        assertFalse(PullPreference.newInstance(app).wantsPulling());
        assertNull(alarm());
        // As an install from before the app armed the pull on start: pulling off, no alarm stored.
        app.getSharedPreferences("com.norroria", Context.MODE_PRIVATE).edit().remove("alarmSet").commit();
        ((Norroria) app).onCreate();
        // With pulling off and no stored alarm flag, a fresh onCreate must still arm nothing.
        assertNull(alarm());

        // A click on the row, rather than on the checkbox, must toggle the setting too. The main
        // looper is idled so that any work the click posts has run before the checks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PullPreference.newInstance(app).wantsPulling());
        assertTrue(checkbox.isChecked());
        // Re-enabling re-arms at the same 17:00 trigger computed above.
        assertEquals(five.getTimeInMillis(), alarm().getTriggerAtMs());

        checkbox.performClick();
        assertFalse(PullPreference.newInstance(app).wantsPulling());
        assertNull(alarm());
    }

    @Test
    public void dailyPullStoresNewerDealsAndNotifies() throws Exception {
        // Deals 1 to 10 are saved first. After serving firstDeals(11) and pulling, 11 deals are
        // stored, so the pull keeps only what it did not already have.
        for (int dealId = 1; dealId <= 10; dealId++) {
            DatabaseManager.getInstance().save(deal(dealId));
        }
        serve(firstDeals(11));
        new PullBroadcastReceiver().onReceive(app, new Intent(PullBroadcastReceiver.ACTION));
        // The pull completes asynchronously, so the test waits for notification 0 instead of
        // asserting right after onReceive.
        waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        assertEquals(11, DatabaseManager.getInstance().getAllDeals().size());
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.notification_p1), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_p2), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent home = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fromNotification", false));
        // The two actions answer the "keep pulling" question: action 0 carries wantsPulling true,
        // action 1 carries false.
        assertEquals(2, notification.actions.length);
        for (int i = 0; i < 2; i++) {
            Intent answer = shadowOf(notification.actions[i].actionIntent).getSavedIntent();
            assertEquals(Home.class.getName(), answer.getComponent().getClassName());
            assertTrue(answer.getBooleanExtra("fromNotification", false));
            // The default is the opposite of the expected value, so a missing extra fails. For i =
            // 0 the default is false against an expected true; for i = 1 it is true against an
            // expected false.
            assertEquals(i == 0, answer.getBooleanExtra("wantsPulling", i != 0));
        }

        // Cancelled so that the next waitFor only succeeds on a notification from the next pull.
        notifications.cancel(0);
        serve(DealsApi.DEALS);
        new PullBroadcastReceiver().onReceive(app, new Intent(PullBroadcastReceiver.ACTION));
        waitFor(() -> shadowOf(notifications).getNotification(0) != null);
        // The pull over the full deals file must still notify, but this time with no action
        // buttons.
        assertNull(shadowOf(notifications).getNotification(0).actions);

        notifications.cancel(0);
        // A third pull finds nothing newer. It posts no notification, so its "No new deals" log
        // line is the signal to wait on.
        new PullBroadcastReceiver().onReceive(app, new Intent(PullBroadcastReceiver.ACTION));
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("No new deals")));
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void rebootSetsTheAlarmAgainUnlessPullingIsOff() {
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm().operation);
        new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm().operation);
        // With pulling stored as off, the boot broadcast must leave no alarm.
        PullPreference.newInstance(app).wantsPulling(false);
        new RebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarm());
    }

    @Test
    public void cancelServiceDismissesTheNotificationAndTurnsPullingOff() {
        // handleIntent runs the service's work synchronously, so both effects can be asserted
        // straight after.
        notifications.notify(0, new Notification());
        Robolectric.buildIntentService(CancelIntentService.class, new Intent()).handleIntent();
        assertNull(shadowOf(notifications).getNotification(0));
        assertFalse(PullPreference.newInstance(app).wantsPulling());
    }
}
