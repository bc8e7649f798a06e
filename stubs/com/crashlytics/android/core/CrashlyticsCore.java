/*
 * Stand-in for CrashlyticsCore (com.crashlytics.android.core) of the Fabric SDK, which no package
 * registry serves. It is not the real library and sends nothing anywhere: log lines and logged
 * exceptions go to the Android log only.
 */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    public void logException(Throwable throwable) {
        Log.w(TAG, "Logged exception", throwable);
    }
}
