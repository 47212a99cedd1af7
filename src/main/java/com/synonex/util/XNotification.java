/*
 * Schedules and shows local notifications: one-shot and daily alarms fire a broadcast Intent that
 * carries the id, title, icon, message and caller class, and Notify posts the notification itself.
 * makeIntent builds that Intent for the alarm paths and for Broadcast. makePendingIntent wraps it
 * using the id as request code, so registering again with the same id replaces the earlier alarm
 * and its extras.
 */
package com.synonex.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class XNotification {

    // 创建发往XNotificationReceiver的Intent，其onReceive会接收到
    static Intent makeIntent(Context ctx, int id, String title, String icon, String message)
    {
        Intent intent = new Intent(ctx, XNotificationReceiver.class);
        intent.setAction("android.intent.action.XPUSH");
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("icon", icon);
        intent.putExtra("message", message);
        // The receiver loads this name with Class.forName and uses it as the activity opened when
        // the notification is tapped.
        intent.putExtra("class", ctx.getClass().getName());

        return intent;
    }

    // 创建广播用PendingIntent
    static PendingIntent makePendingIntent(int id, Context ctx, String title, String icon, String message)
    {
        Intent intent = makeIntent(ctx, id, title, icon, message);
        // Extras do not make Intents distinct, so the id request code is what separates alarms;
        // FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent.
        return PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 注册一个只响应一次的弹框
    public static void RegOnceNotification(Context ctx, int id, String title, String icon, String message, int seconds)
    {
        // Zero or negative seconds schedule nothing.
        if (seconds > 0) {
            // 广播用PendingIntent
            PendingIntent pi = makePendingIntent(id, ctx, title, icon, message);

            // 注册定时器
            AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            // Elapsed realtime includes deep sleep and ignores wall-clock changes; the 1000L keeps
            // the multiplication in long, e.g. 90 seconds gives 90000 ms.
            long triggerMilli = SystemClock.elapsedRealtime() + seconds * 1000L;
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerMilli, pi);
        }
    }

    public static void RegDailyNotification(Context ctx, int id, String title, String icon, String message, float hour)
    {
        // An hour of zero or less schedules nothing.
        if (hour > 0) {
            int intHour = (int)hour;
            // The fraction becomes minutes, e.g. 20.75 gives 20:45 and 8.5 gives 8:30.
            int minute = Math.round(60.0f * (hour - intHour));

            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, intHour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);

            // 广播用PendingIntent
            PendingIntent pi = makePendingIntent(id, ctx, title, icon, message);

            // 注册定时器
            AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            // 获取真实时间，然后把应用启动时间换算成本机时间
            long nowMilli = System.currentTimeMillis();
            long tickMilli = c.getTimeInMillis();
            // 今天的时间已过则推迟到明天
            if (tickMilli <= nowMilli)
                tickMilli += AlarmManager.INTERVAL_DAY;

            // Converts wall-clock time to the elapsed-realtime base by subtracting their current
            // offset, e.g. now 1000000, elapsed 400000, target 1060000 gives 460000, sixty seconds
            // ahead.
            tickMilli -= nowMilli - SystemClock.elapsedRealtime();
            // Repeats every 24 hours of elapsed time, so later firings do not follow wall-clock
            // adjustments.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, tickMilli, AlarmManager.INTERVAL_DAY, pi);
        }
    }


    // 取消所有通知
    public static void CancelAllNotifications(Context ctx)
    {
        NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only notifications already shown; scheduled alarms stay registered.
        nm.cancelAll();
    }

    // 用来广播消息
    public static void Broadcast(Context ctx, String title, String icon, String message)
    {
        // Uses fixed id 1 and sends at once, without an alarm.
        Intent intent = makeIntent(ctx, 1, title, icon, message);
        ctx.sendBroadcast(intent);
    }

    // 直接弹框
    public static void Notify(Context ctx, Class<?> activity, int id, String title, String icon, String message)
    {
        Resources rs = ctx.getResources();
        String pkg = ctx.getPackageName();
        String iconName = pkg+":drawable/"+icon;
        // getIdentifier returns 0 when no drawable has that name.
        int iconID = rs.getIdentifier(iconName, null, null);

        PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, activity), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new NotificationCompat.Builder(ctx)
                .setSmallIcon(iconID)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build();

        NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification.
        nm.notify(id, notify);
    }
}
