/*
 * Application subclass that adds nothing to the default startup.
 */
package com.obvonia.elight.gp;

import android.app.Application;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
