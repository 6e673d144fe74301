// Stand-in for the logging helper of the ad-measurement SDK that z.java belongs to, which no
// registry here serves: it writes what it gets to the device log.
package com.ixdenor.analytics.mobile.ine;

import android.util.Log;

class p {

    private static final String TAG = "ine";

    private p() {
    }

    /**
     * Logs the message at the given android.util.Log priority under the given tag, prefixed with
     * the object it is about.
     */
    static void a(int priority, String tag, Object source, String message) {
        Log.println(priority, tag, source + ": " + message);
    }

    /**
     * Logs the prefix followed by the message.
     */
    static void a(String prefix, String message) {
        Log.i(TAG, prefix + message);
    }
}
