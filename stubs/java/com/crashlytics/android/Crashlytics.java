// Stand-in for the Crashlytics crash-report SDK, which no registry here serves: it logs what it gets.
package com.crashlytics.android;

import android.util.Log;

/**
 * Kit handed to Fabric.with at app open. Exceptions it is given go to the device log, not to a
 * server.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    /**
     * Logs the throwable with its stack trace. The app may pass null (a failure without a
     * throwable); that is logged as such.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException: " + throwable, throwable);
    }
}
