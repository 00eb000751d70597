// Stand-in for the Facebook SDK (not usable here: signing in needs Facebook's app or site),
// written from the app's calls.
package com.facebook;

import android.content.Context;

import java.io.File;

/**
 * Holds the application context handed to sdkInitialize; the app keeps its HTTP cache in its cache
 * dir. Nothing initialises it on its own: the app's start must call sdkInitialize.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static File getCacheDir() {
        return applicationContext.getCacheDir();
    }
}
