/*
 * Hosts the game's activity and bridges sign-in and review calls from Unity script code to a
 * HiGoogle helper. onCreate builds the helper and fills the static context and m_instance, so
 * every entry point here must run after the activity is created, or hiGoogle is still null.
 * loginGoogle gives HiGoogle a listener whose success branch packs the account id and ID token
 * into JSON and sends it to the Unity object SDKMgr through callUnity. Activity results are passed
 * to hiGoogle.fromActivityResult.
 */
package com.obvonia.elight.gp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.synonex.tmd.UnityPlayerNativeActivity;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends UnityPlayerNativeActivity {

    private static final String TAG = "unityUtilLog"; //google 登陆
    /**
     * Set to the activity in onCreate; the login success callback reads it to display its message.
     */
    private static Context context;
    /**
     * Shared by the static and instance entry points; null until onCreate runs, and replaced if
     * the activity is created again.
     */
    static HiGoogle hiGoogle;

    // 通过反射调用 UnityPlayer.UnitySendMessage
    static boolean callUnity(String objName, String methodName, String param) {
        try {
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            // UnitySendMessage is static, so invoke ignores the Class object passed as receiver;
            // any reflection failure, including an exception thrown inside the call, gives false
            // instead of propagating.
            c.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(c, objName, methodName, param);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    public static void loginGoogle(String value) {
        Log.w(TAG, "loginGoogle " + value);
        hiGoogle.signIn(new OnLoginListener() {
            @Override
            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                Log.w(TAG, "Sign in Successful" + googleSignInAccount.getEmail() + googleSignInAccount.getId() + googleSignInAccount.getDisplayName());
                hiGoogle.display(context, "Sign in Successful" + googleSignInAccount.getId());
                //UnitySendMessage
                JSONObject json = new JSONObject();
                try {
                    json.put("method", "sdk_logined");
                    json.put("platform", "google");
                    json.put("uid", googleSignInAccount.getId());
                    // The token is three parts joined by "|": the platform tag, the ID token and
                    // the account id, e.g. google|<idToken>|<id>.
                    json.put("token",
                            "google" + "|" +
                                    googleSignInAccount.getIdToken() + "|"
                                    + googleSignInAccount.getId());
                } catch (JSONException e) {
                    // If a put fails, the partly filled object is still sent below.
                    e.printStackTrace();
                }
                // Unity receives the JSON as one string on SDKMgr.OnSDKMessage; the boolean result
                // of callUnity is ignored.
                callUnity("SDKMgr", "OnSDKMessage", json.toString());
            }

            @Override
            public void onFailed(String errorMessage) {
                // Failure is only logged; Unity gets no message on this path.
                Log.w(TAG, "Sign in failed" + errorMessage);
            }
        });
    }



    //Unity 调用
    public void logoutGoogle(String data) {
        Log.w(TAG, "logoutGoogle " + data);
        hiGoogle.signOut();
    }

    //Unity 调用
    public boolean isLogin(String data) {
        Log.w(TAG, "isLogin " + data);
        return hiGoogle.isLogin(this);
    }

    public void initReview(String value) {
        Log.w(TAG, "initReview " + value);
        hiGoogle.initReview();
    }
    public void callReview(String value) {
        Log.w(TAG, "callReview " + value);
        hiGoogle.callReview();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded whatever its resultCode; HiGoogle receives only the request
        // code and the intent.
        hiGoogle.fromActivityResult(requestCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "BaseActivity onCreate");
        // The helper must exist before any Unity call arrives, so it is built first, right after
        // the superclass setup.
        hiGoogle = new HiGoogle(this, this);
        context = this;
        m_instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.w(TAG, "BaseActivity onStart");
        // The result is discarded here.
        hiGoogle.isLogin(this);
    }
    /**
     * Static handle to the most recently created activity, set in onCreate.
     */
    public static BaseActivity m_instance;
}
