/*
 * Stand-in for Crashlytics (com.crashlytics.android), the crash reporting kit of the Fabric SDK,
 * which no package registry serves. It is not the real library and sends nothing anywhere: it
 * holds only the members the app calls, and its core writes log lines and exceptions to the
 * Android log. The app makes one instance and hands it to FabricLogs.start().
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
        instance = this;
    }

    /** The kit the app made at start, or null before that. */
    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.w("CrashlyticsCore", "Logged exception", throwable);
    }
}
