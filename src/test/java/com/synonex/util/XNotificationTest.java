/*
 * Robolectric tests of XNotification's alarm scheduling and the notifications it shows. Each test
 * starts BaseActivity and registers a notification. It then fires the alarm's PendingIntent by
 * hand and runs the main looper, pausing the activity first wherever a notification should appear.
 * Finally it checks the notification's title, text, icon and tap target.
 */
package com.synonex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.obvonia.elight.gp.BaseActivity;
import com.obvonia.elight.gp.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class XNotificationTest {
    private final ActivityController<BaseActivity> game = Robolectric.buildActivity(BaseActivity.class).setup();
    private final BaseActivity activity = game.get();
    private final AlarmManager alarms = activity.getSystemService(AlarmManager.class);
    private final ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));

    @Test
    public void onceNotificationShowsWhenItsAlarmFiresOnlyWhileTheGameIsNotInFront() throws Exception {
        // A delay of 0 seconds schedules no alarm.
        XNotification.RegOnceNotification(activity, 7, "Energy", "app_icon", "Your energy is full", 0);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        XNotification.RegOnceNotification(activity, 7, "Energy", "app_icon", "Your energy is full", 90);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // One-off alarms count from boot time: 90 seconds becomes elapsedRealtime plus 90_000 ms,
        // and the alarm wakes the device.
        assertEquals(SystemClock.elapsedRealtime() + 90_000, alarm.getTriggerAtMs());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The game is still resumed here, so the firing alarm shows nothing.
        assertEquals(0, notifications.size());

        game.pause();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up under the id passed at registration, 7.
        Notification shown = notifications.getNotification(7);
        assertEquals("Energy", shadowOf(shown).getContentTitle());
        assertEquals("Your energy is full", shadowOf(shown).getContentText());
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        // Tapping the notification opens BaseActivity.
        assertEquals(BaseActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dailyNotificationRepeatsEvery24HoursAtTheHourWithMinutesFromTheFraction() {
        XNotification.RegDailyNotification(activity, 8, "Daily", "app_icon", "Your gift is ready", 20.5f);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Daily alarms repeat every 86_400_000 ms.
        assertEquals(24 * 60 * 60 * 1000, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        // Converts the elapsed-realtime trigger into wall-clock time so the hour can be checked.
        long wallTime = alarm.getTriggerAtMs() + now - SystemClock.elapsedRealtime();
        // The first firing must fall within the next 24 hours, with one second of slack below now.
        assertTrue(wallTime > now - 1000 && wallTime <= now + 24 * 60 * 60 * 1000);
        Calendar at = Calendar.getInstance();
        // Rounds to the nearest minute to absorb the gap between the two clock reads; 20.5 hours
        // gives 20:30.
        at.setTimeInMillis(Math.round(wallTime / 60_000.0) * 60_000);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void broadcastShowsAtOnceAndCancelAllClearsIt() {
        // Paused first, so the game is not in front when the broadcast is shown.
        game.pause();
        XNotification.Broadcast(activity, "News", "app_icon", "A new level is out");
        shadowOf(Looper.getMainLooper()).idle();
        // Broadcast takes no id; its notification is found under id 1.
        assertEquals("A new level is out", shadowOf(notifications.getNotification(1)).getContentText());

        XNotification.CancelAllNotifications(activity);
        assertEquals(0, notifications.size());
    }
}
