// Stand-in for the InMarket beacon SDK, which no registry here serves: it keeps the application id and
// listener it is given, logs the user id and check-ins, and calls its listener where the app expects it
// to; it detects no beacons and invents none.
package com.inmarket.m2m;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point of the beacon monitor. Listener calls are posted to the main thread, after
 * the call that causes them has returned.
 */
public class M2MBeaconMonitor {

    private static final String TAG = "M2MBeaconMonitor";
    private static final String VERSION = "stand-in";
    /**
     * Request code of the location permission request; onRequestPermissionResult answers only
     * for it.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    private static M2MListener listener;
    private static String applicationId;

    private M2MBeaconMonitor() {
    }

    public static synchronized void registerListener(M2MListener m2mListener) {
        listener = m2mListener;
    }

    public static synchronized void initApplication(Context context, String inMarketApplicationId) {
        applicationId = inMarketApplicationId;
        Log.d(TAG, "initApplication " + inMarketApplicationId);
    }

    public static synchronized void setPublisherUserId(String userId) {
        Log.d(TAG, "setPublisherUserId " + userId);
    }

    public static boolean checkLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine location. The answer reaches the activity's onRequestPermissionsResult, which
     * hands it to onRequestPermissionResult. The app always passes false for the flag, whose use is
     * not visible from its code; it is ignored here.
     */
    public static void requestLocationPermission(Activity activity, boolean flag) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * True when the answer is to this monitor's request and grants fine location.
     */
    public static boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return false;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Starts only after initApplication was given an application id, and then reports
     * onStartM2MService. Returns whether it started.
     */
    public static synchronized boolean startService() {
        if (applicationId == null) {
            Log.d(TAG, "startService before initApplication");
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                M2MListener current = getListener();
                if (current != null) {
                    current.onStartM2MService();
                }
            }
        });
        return true;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Answers through onAvailableOpps. Without beacon detection there are no opportunities, so the
     * answer holds an empty location list.
     */
    public static void getAvailableOpps() {
        post(new Runnable() {
            @Override
            public void run() {
                M2MListener current = getListener();
                if (current != null) {
                    current.onAvailableOpps(emptyOpps());
                }
            }
        });
    }

    public static synchronized void checkInToOpp(String placeId) {
        Log.d(TAG, "checkInToOpp " + placeId);
    }

    public static synchronized M2MListener getListener() {
        return listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static JSONObject emptyOpps() {
        try {
            JSONObject data = new JSONObject();
            data.put("locations", new JSONArray());
            JSONObject opps = new JSONObject();
            opps.put("data", data);
            return opps;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
