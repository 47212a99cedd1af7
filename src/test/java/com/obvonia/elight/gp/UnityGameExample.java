/*
 * Walks the native side through one session in order: a store request and purchase, a Google
 * sign-in, a notification fired while the game is paused, and a call to the channel SDK bridge.
 * Nothing is asserted. The loops at the end read the answers back from the Unity log tag and the
 * notification manager.
 */
package com.obvonia.elight.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.synonex.util.XNotification;
import com.zalnetia.sdk.SDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The start: Android (Robolectric) starts BaseActivity, and this plays the Unity game's scripts, printing
// each UnitySendMessage the game receives and each notification shown.
// Run: mvn -q test -Dtest=UnityGameExample
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        ActivityController<BaseActivity> game = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = game.get();

        // the Play Console's part: what the store sells
        BillingClient.putProduct(new ProductDetails("gem_100", "100 Gems", "A pile of gems", "$1.99", 1_990_000L, "USD"));

        GoogleIAP iap = new GoogleIAP();
        iap.Init("SDKMgr", "");
        // gem_500 is not in the catalogue, so it comes back as an invalid id.
        iap.RequstProduct("{\"productIds\":[\"gem_100\",\"gem_500\"]}");
        iap.BuyProduct("{\"productId\":\"gem_100\",\"isConsumable\":true}");
        // Runs what GoogleIAP queued on the main looper; the buy comes after RequstProduct, so
        // gem_100's details are known.
        shadowOf(Looper.getMainLooper()).idle();

        BaseActivity.loginGoogle("login");
        // the sign-in screen's part: the player picks an account
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "1001").putExtra("email", "player@example.com")
                        .putExtra("displayName", "Player").putExtra("idToken", "id-token-1001"));

        // Notification id 3, due 60 seconds from now through an alarm.
        XNotification.RegOnceNotification(activity, 3, "elight", "app_icon", "Your energy is full", 60);
        // Notifications show only while the game is not in front, so the activity is paused before
        // the alarm fires.
        game.pause();
        // Fires the alarm at once instead of waiting the 60 seconds.
        shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // With no channel SDK set, SDKApi answers with an empty string.
        String reply = SDKApi.OnGameMessageReturn(activity, "{\"method\":\"ping\"}");

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
        System.out.println("SDKApi.OnGameMessageReturn \"" + reply + "\" (no channel SDK handed in)");
    }
}
