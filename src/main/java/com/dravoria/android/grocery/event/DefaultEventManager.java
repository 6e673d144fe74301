/*
 * Collects app analytics: custom events get the installation id, a location and the device IP
 * address added, then go to the API service on a background thread, while screen views go to a
 * Google Analytics tracker that is skipped in development builds. startSession must run first,
 * because it stores the Context used by the tracker and the zip-code fallback and starts the
 * location client. The connection callbacks keep a flag that getLocation reads before asking for
 * the last known location. updateUserInfo separately pushes device, app and shopping-list details
 * to the installation record.
 */
package com.dravoria.android.grocery.event;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.parse.ParseManager;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.base.util.LocationUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;

import java.util.HashMap;
import java.util.Map;

@Singleton
public class DefaultEventManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, EventManager {

    @Inject
    private UserManager userManager;
    @Inject
    private ParseManager parseManager;
    @Inject
    private GroceryApiService apiService;
    @Inject
    private Logger log;
    @Inject
    private StoreManager storeManager;
    @Inject
    private MyDealManager myDealManager;
    @Inject
    private Config config;

    /**
     * Cache of trackers by name; getTracker only fills the APP_TRACKER entry, creating it once and
     * reusing it after that.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    /**
     * Set true by onConnected and false on suspension or failure; while false, getLocation skips
     * the fused provider and goes straight to the zip-code fallback.
     */
    private boolean mGoogleApiClientConnected = false;

    @Override
    public void startSession(Context context) {
        // Kept for later use by getTracker and getLocation, so both depend on this call having run
        // first.
        this.context = context;
        buildGoogleApiClient();
    }

    @Override
    public void endSession(Context context) {
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this object for both connection callbacks and requests only the location API;
        // connect() is asynchronous, so the connected flag stays false until onConnected arrives.
        mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(DefaultEventManager.this).addOnConnectionFailedListener(DefaultEventManager.this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    public void updateUserInfo(final Context context) {
        // The work runs on a new thread that is never joined, so the caller returns at once and
        // sees no result or failure from the update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String deviceModel = InfoUtil.getDeviceModel();
                final String deviceOS = InfoUtil.getOSVersion();
                final String appVersion = InfoUtil.getAppVersionName(context);

                // The tablet flag is read from the Context passed in here, not from the one saved
                // by startSession.
                parseManager.updateInstallationInfo(
                        "NA",
                        deviceModel,
                        deviceOS,
                        appVersion,
                        storeManager.getSavedStoreIds(),
                        myDealManager.getDealIdsInShoppingListDealItems(),
                        myDealManager.getValuesForShoppingListCustomItems(),
                        context.getResources().getBoolean(R.bool.is_tablet));
                log.d(DefaultEventManager.class, "User Info Updated");
            }
        }).start();
    }

    @Override
    public void logEventClickFindStoresZipCode(String zip) {
        Map<String, Object> properties = new HashMap<String, Object>();
        // The click key records how the search was made, fixed here to "Zip Code", while the
        // source key carries the zip itself.
        properties.put("Find Stores Click", "Zip Code");
        properties.put("Find Stores Source", zip);
        baseLogTrackingEvent("FindStores", properties);
    }

    @Override
    public void logEventAddToList(long dealId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        // The deal id is sent as a decimal string, e.g. 42 becomes "42", rather than as a number.
        properties.put("dealId", String.format("%d", dealId));
        baseLogTrackingEvent("AddToList", properties);
    }

    @Override
    public void logEventKeywordSearch(String keyword) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("keyword", keyword);
        baseLogTrackingEvent("KeywordSearch", properties);
    }

    @Override
    public void logEventShareDeal(long dealId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("dealId", String.format("%d", dealId));
        baseLogTrackingEvent("ShareDeal", properties);
    }

    @Override
    public void logEventShareApp() {
        Map<String, Object> properties = new HashMap<String, Object>();
        // Starts empty, so this event carries only the fields that baseLogTrackingEvent adds:
        // object id, IP address and, when available, coordinates.
        baseLogTrackingEvent("ShareApp", properties);
    }

    /**
     * Shared path for every logEvent method; the caller's map is changed on a new thread, so
     * callers must not reuse or touch it after passing it in.
     */
    private void baseLogTrackingEvent(final String eventName, final Map<String, Object> properties) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These common fields are written last, so a caller key named objectId, latitude,
                // longitude or ipAddress is overwritten.
                properties.put("objectId", parseManager.getInstallationObjectId());

                Location location = getLocation();
                // Coordinates are left out, not sent as zeros, when neither the fused provider nor
                // the user's zip gives a location.
                if (location != null) {
                    properties.put("latitude", location.getLatitude());
                    properties.put("longitude", location.getLongitude());
                }

                properties.put("ipAddress", InfoUtil.getIPAddress(true));

                log.d(DefaultEventManager.class, String.format("Event Logged %s with properties %s", eventName, properties));

                // Posted under the event name as given, e.g. "AddToList" with dealId, objectId,
                // ipAddress and any coordinates.
                apiService.logEvent(eventName, properties);
            }
        }).start();

    }

    @Override
    public void logScreenView(EventName screenName) {
        // Sends the enum's display id, e.g. SETTINGS is reported as "Settings".
        logScreenView(screenName.getId());
    }

    @Override
    public void logScreenView(String screenName) {
        // Null in development builds, so the hit is dropped but the debug log below still records
        // the screen name.
        Tracker tracker = getTracker();
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        log.d(EventManager.class, String.format("Logging Screen View %s", screenName));
    }

    /**
     * Builds the single app tracker on first use from the configured GA id, with exception
     * reporting and advertising-id collection off, and caches it in mTrackers. Returns null
     * whenever the config says development.
     */
    private Tracker getTracker() {
        Tracker tracker = null;
        if (config.isDevelopment()) {
            log.d(EventManager.class, "GA IS DISABLED IN DEVELOPMENT");
        } else {
            if (!mTrackers.containsKey(EventManager.TrackerName.APP_TRACKER)) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                analytics.getLogger().setLogLevel(0);
                tracker = analytics.newTracker(config.getGaAppId());
                tracker.enableExceptionReporting(false);
                tracker.enableAdvertisingIdCollection(false);
                mTrackers.put(EventManager.TrackerName.APP_TRACKER, tracker);
            }
            // Read back from the map on both paths, so a new tracker and a cached one are returned
            // the same way.
            tracker = mTrackers.get(EventManager.TrackerName.APP_TRACKER);
        }
        return tracker;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        log.d(this.getClass(), "Location Client Connected");
        // Only after this does getLocation query the fused provider.
        mGoogleApiClientConnected = true;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log.d(this.getClass(), "Location Client Suspended");
        mGoogleApiClientConnected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        log.d(this.getClass(), "Location Client Connect Failed: " + result.toString());
        mGoogleApiClientConnected = false;
    }

    /*
     * Returns the last known location, falling back to the location
     * of the logged-in user's zip code.
     */
    private Location getLocation() {
        Location location = null;
        if (mGoogleApiClientConnected) {
            try {
                // Throws SecurityException when location permission is missing; it is caught and
                // logged, so the zip-code fallback below still runs.
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (SecurityException se) {
                log.d(this.getClass(), "getLocation() failed: " + se.toString());
            }
        }
        // Null here covers three cases: the client is not connected, there is no last fix, or the
        // permission check failed above.
        if (location == null) {
            if (userManager.isLoggedIn()) {
                // The zip lookup runs only for a logged-in user with a non-empty zip; otherwise
                // null is returned and events go out without coordinates.
                if (StringUtil.isNotNullOrEmpty(userManager.getUser().getZip())) {
                    location = LocationUtil.getLocationFromZip(context, userManager.getUser().getZip());
                }
            }
        }
        return location;
    }
}
