/*
 * Receives the broadcasts built by XNotification, reads their extras, and posts the notification
 * only when the Unity activity reports it is not visible.
 */
package com.synonex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synonex.tmd.UnityPlayerNativeActivity;

public class XNotificationReceiver extends BroadcastReceiver {

    /**
     * Both parameters are ignored; the answer comes solely from the static visibility flag.
     */
    static boolean isRunningForeground(Context ctx, Class<?> activity)
    {
        return UnityPlayerNativeActivity.isActivityVisible();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Intents without an id extra fall back to 1, matching Broadcast.
        int id = intent.getIntExtra("id", 1);
        String clsName = intent.getStringExtra("class");
        String title = intent.getStringExtra("title");
        String icon = intent.getStringExtra("icon");
        String message = intent.getStringExtra("message");

        Class cls = null;
        try {
            cls = Class.forName(clsName);
            // 程序没有在前台运行就弹框，当程序在前台运行的时候不显示
            if (isRunningForeground(ctx, cls) == false) {
                XNotification.Notify(ctx, cls, id, title, icon, message);
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name shows nothing and only logs the stack trace.
            e.printStackTrace();
        }
    }
}
