/*
 * Robolectric tests of Google sign-in, login state and review, driven through BaseActivity's entry
 * points. Each test builds a fresh activity, calls a BaseActivity method and answers the started
 * sign-in screen with answerSignIn. It then checks what reached the log tags Unity, unityUtilLog
 * and HiGoogle, the latest toast, and HiGoogle's state.
 */
package com.obvonia.elight.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    // plays the sign-in screen: answers with the given account, or with none (cancelled)
    private void answerSignIn(Intent account) {
        // Takes the intent that BaseActivity started for a result; this fails with a
        // NullPointerException if no sign-in was started first.
        Intent signInScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null account is sent back as RESULT_CANCELED with no data intent.
        shadowOf(activity).receiveResult(signInScreen,
                account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }

    private static List<String> logs(String tag) {
        // Messages logged under the tag, in order, text only.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void signInWithAnAccountSendsItsUidAndToken() throws Exception {
        BaseActivity.loginGoogle("login");
        answerSignIn(new Intent().putExtra("id", "10042").putExtra("email", "ann@example.com")
                .putExtra("displayName", "Ann").putExtra("idToken", "id-token-ann"));

        List<String> messages = logs("Unity");
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("SDKMgr.OnSDKMessage "));
        JSONObject json = new JSONObject(messages.get(0).substring("SDKMgr.OnSDKMessage ".length()));
        assertEquals("sdk_logined", json.getString("method"));
        assertEquals("google", json.getString("platform"));
        assertEquals("10042", json.getString("uid"));
        // Token is platform, ID token and account id joined by bars: google|id-token-ann|10042.
        assertEquals("google|id-token-ann|10042", json.getString("token"));
        // Toast text is the message with the uid appended and no separator.
        assertEquals("Sign in Successful10042", ShadowToast.getTextOfLatestToast());
        assertTrue(BaseActivity.hiGoogle.isLogin(activity));
    }

    @Test
    public void cancelledSignInSendsNothing() {
        BaseActivity.loginGoogle("login");
        answerSignIn(null);
        // A cancelled sign-in sends nothing to Unity; the failure reaches only the unityUtilLog
        // tag.
        assertEquals(List.of(), logs("Unity"));
        assertTrue(logs("unityUtilLog").contains("Sign in failedsign in cancelled"));
    }

    @Test
    public void loginCheckKeepsTheAccountAndLogoutEndsIt() {
        BaseActivity.loginGoogle("login");
        answerSignIn(new Intent().putExtra("id", "7").putExtra("idToken", "t"));
        assertTrue(activity.isLogin("check"));
        activity.logoutGoogle("logout");
        assertFalse(activity.isLogin("check"));
    }

    @Test
    public void reviewLaunchesOnlyAfterItsRequest() {
        activity.callReview("review");
        // Without an earlier initReview, callReview only logs its warning.
        assertEquals(List.of("callReview: no ReviewInfo yet, call initReview first"), logs("HiGoogle"));
        activity.initReview("review");
        activity.callReview("review");
        // Index 1, because the earlier warning is entry 0; the launch logs once its flow
        // completes.
        assertEquals("review flow finished", logs("HiGoogle").get(1));
    }
}
