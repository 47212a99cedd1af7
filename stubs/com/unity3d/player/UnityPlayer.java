// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): it holds the running
// activity and logs, under the tag "Unity", each message that the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
