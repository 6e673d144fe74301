// Stand-in for the Google Analytics SDK, whose Play services host no machine here has: its
// trackers send hits to the device log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * One per process; makes the trackers.
 */
public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        Log.d(TAG, "newTracker " + trackingId);
        return new Tracker(trackingId);
    }

    /**
     * The library's own logger. The level it is given is logged.
     */
    public static class Logger {

        public void setLogLevel(int logLevel) {
            Log.d(TAG, "log level " + logLevel);
        }
    }
}
