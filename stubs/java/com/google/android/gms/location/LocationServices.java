// Stand-in for Google Play services' location API, which needs the Play services app that no
// machine here has: getLastLocation hands on the platform LocationManager's last known location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Entry point for the fused location provider.
 */
public class LocationServices {

    /**
     * Handed to GoogleApiClient.Builder.addApi.
     */
    public static final Object API = new Object();

    private LocationServices() {
    }

    public static class FusedLocationApi {

        private FusedLocationApi() {
        }

        /**
         * Null while the client is not connected. Otherwise the newest of the last known
         * locations of the enabled providers, or null when none has one. Without location
         * permission the platform's SecurityException is passed on.
         */
        public static Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }
    }
}
