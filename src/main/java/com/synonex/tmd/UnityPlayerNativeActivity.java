/*
 * Tracks in one static flag, shared by every instance, whether an activity of this type is between
 * onResume and onPause, so code without an instance can check it.
 */
package com.synonex.tmd;

import com.unity3d.player.UnityPlayerActivity;

// 游戏 Activity 的基类，记录游戏是否在前台
public class UnityPlayerNativeActivity extends UnityPlayerActivity {
    private static boolean activityVisible = false;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }
}
