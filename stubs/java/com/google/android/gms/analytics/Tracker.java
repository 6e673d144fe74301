// Stand-in for the Google Analytics SDK's tracker, whose Play services host no machine here has:
// hits go to the device log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits for one tracking id. A hit is logged with the tracking id and the current screen name.
 */
public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit " + trackingId + " screen=" + screenName + " " + hit);
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(TAG, trackingId + " exception reporting " + (enable ? "on" : "off"));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.d(TAG, trackingId + " advertising id collection " + (enable ? "on" : "off"));
    }
}
