/*
 * Filters store-based local notifications and drives the InMarket beacon SDK (M2MBeaconMonitor).
 * Notification payloads are parsed from JSON into a string map, and a chain region id is pulled
 * from that map. shouldDisplayNotification then throttles display per saved store, using a
 * timestamp kept on the Store. For beacons, initLocationMonitoring registers the listener and
 * starts the service when permission is held, and registerChainRegionForLocationMonitoring stores
 * the user's chain names. The listener matches incoming opportunities against those names after
 * translating them through the alias map, so initialize must fill the map before opportunities
 * arrive or names are compared untranslated.
 */
package com.dravoria.android.grocery.notification;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.inmarket.m2m.M2MBeaconMonitor;
import com.inmarket.m2m.M2MListener;
import com.dravoria.android.grocery.base.logging.DevConsoleManager;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.JsonUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.base.util.URLUtil;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Singleton
public class DefaultLocalNotificationsManager implements LocalNotificationsManager {

    @Inject
    private StoreManager storeManager;
    @Inject
    private UserManager userManager;
    @Inject
    private BaseNotificationManager baseNotificationManager;
    @Inject
    private Config config;
    @Inject
    private Logger log;
    @Inject
    private DevConsoleManager devConsoleManager;
    @Inject
    private DataStore dataStore;

    /**
     * Becomes true once the SDK reports through onStartM2MService that its service has started.
     */
    private AtomicBoolean inMarketServiceStarted = new AtomicBoolean();
    /**
     * Chain names from the last registerChainRegionForLocationMonitoring call made with permission
     * held; the list is replaced as a whole, never edited in place. It stays null until the first
     * such call, and while null checkInMarketOpp does nothing.
     */
    private AtomicReference<List<String>> chainNames = new AtomicReference<List<String>>();
    /**
     * Maps the app's chain names to the names InMarket reports in chain_name. Several keys share
     * one value, e.g. every Sears variant becomes "Sears". Names without an entry are compared as
     * they are.
     */
    private final Map<String, String> chainNamesAliasMap = new HashMap<String, String>();

    /**
     * Only fills the alias map; calling it again re-puts the same pairs and leaves the map
     * unchanged.
     */
    @Override
    public void initialize(Context context) {
        //This has to match the name for the InMarket Dashboard
        chainNamesAliasMap.put("Winn-Dixie", "Winn Dixie");
        chainNamesAliasMap.put("Whole Foods Market", "Whole Foods"); 	
        chainNamesAliasMap.put("Walmart Black Friday", "Walmart"); 	
        chainNamesAliasMap.put("Walgreens Hawaii", "Walgreens"); 	
        chainNamesAliasMap.put("Walgreens Black Friday", "Walgreens");
        chainNamesAliasMap.put("Verizon", "Verizon Wireless"); 	
        chainNamesAliasMap.put("Tractor Supply", "Tractor Supply Co");
        chainNamesAliasMap.put("Toys R Us Black Friday", "Toys'R'Us"); 	
        chainNamesAliasMap.put("Toys R Us", "Toys'R'Us"); 	
        chainNamesAliasMap.put("Target Black Friday", "Target"); 	
        chainNamesAliasMap.put("Super Fresh", "superfresh"); 	
        chainNamesAliasMap.put("Staples Black Friday", "Staples"); 	
        chainNamesAliasMap.put("Stage", "Stage Department Store"); 	
        chainNamesAliasMap.put("ShopRite Black Friday", "ShopRite"); 	
        chainNamesAliasMap.put("Shopko Black Friday", "Shopko"); 	
        chainNamesAliasMap.put("Shop n' Save - St. Louis Metro Area", "Shop N Save"); 	
        chainNamesAliasMap.put("Shaw's", "Shaws");
        chainNamesAliasMap.put("Sears Outlet", "Sears");
        chainNamesAliasMap.put("Sears Hometown Stores", "Sears");
        chainNamesAliasMap.put("Sears Black Friday", "Sears"); 	
        chainNamesAliasMap.put("Save-A-Lot", "Save A Lot"); 	
        chainNamesAliasMap.put("Sam's Club Black Friday", "Sam's Club"); 	
        chainNamesAliasMap.put("Rouses Supermarket", "Rouses Supermarkets"); 	
        chainNamesAliasMap.put("Rite Aid Black Friday", "Rite Aid"); 	
        chainNamesAliasMap.put("Randalls", "Randall's"); 	
        chainNamesAliasMap.put("Ralph's Fresh Fare", "Ralphs"); 	
        chainNamesAliasMap.put("Raley's", "Raleys"); 	
        chainNamesAliasMap.put("Quality Food Center", "Quality Food Centers"); 	
        chainNamesAliasMap.put("Publix GreenWise Market", "Publix"); 	
        chainNamesAliasMap.put("Petco Black Friday", "Petco"); 	
        chainNamesAliasMap.put("Office Max/Office Depot", "OfficeMax"); 	
        chainNamesAliasMap.put("Office Depot/Office Max Black Friday", "Office Depot"); 	
        chainNamesAliasMap.put("Michael's Black Friday", "Michaels"); 	
        chainNamesAliasMap.put("Menard's", "Menards"); 	
        chainNamesAliasMap.put("Meijer Black Friday", "Meijer"); 	
        chainNamesAliasMap.put("Macy's Thanksgiving Ad", "Macy's"); 	
        chainNamesAliasMap.put("Lowe's Home Improvement", "Lowe's"); 	
        chainNamesAliasMap.put("Lowes Foods", "Lowe's Foods"); 	
        chainNamesAliasMap.put("Kroger Marketplace Black Friday", "Kroger"); 	
        chainNamesAliasMap.put("Kroger Marketplace", "Kroger"); 	
        chainNamesAliasMap.put("Kroger - Cincinnati Black Friday", "Kroger"); 	
        chainNamesAliasMap.put("Kohl's", "Kohls"); 	
        chainNamesAliasMap.put("Kmart Black Friday", "Kmart"); 	
        chainNamesAliasMap.put("Kinney Drugs", "Kinney Drugs Inc");
        chainNamesAliasMap.put("Jewel - Osco", "Jewel-Osco"); 	
        chainNamesAliasMap.put("Ingles", "Ingles Markets"); 	
        chainNamesAliasMap.put("Hy-Vee", "HyVee"); 	
        chainNamesAliasMap.put("HH Gregg", "hhgregg"); 	
        chainNamesAliasMap.put("H-E-B Plus Black Friday", "H-E-B"); 	
        chainNamesAliasMap.put("Harp's", "Harps Food Stores");
        chainNamesAliasMap.put("Half Price Books", "Half Priced Books"); 	
        chainNamesAliasMap.put("Goody's Black Friday", "Goodys"); 	
        chainNamesAliasMap.put("Game Stop", "Gamestop"); 	
        chainNamesAliasMap.put("Fry's Black Friday", "Frys Electronics");	
        chainNamesAliasMap.put("Fry's", "Frys Electronics");
        chainNamesAliasMap.put("Fred's Super Dollar Black Friday", "fred's");
        chainNamesAliasMap.put("Fred's Super Dollar", "fred's");
        chainNamesAliasMap.put("Fred Meyer Black Friday", "Fred Meyer"); 	
        chainNamesAliasMap.put("Food4Less", "Food 4 Less");
        chainNamesAliasMap.put("Food 4 Less PAQ", "Food 4 Less"); 	
        chainNamesAliasMap.put("Family Dollar Black Friday", "Family Dollar");
        chainNamesAliasMap.put("Elder Beerman", "Elder-Beerman");
        chainNamesAliasMap.put("Earth Fare Healthy Supermarkets", "Earth Fare");
        chainNamesAliasMap.put("Dunhams Sports", "Dunham's Sports"); 	
        chainNamesAliasMap.put("Dollar Tree Black Friday", "Dollar Tree");
        chainNamesAliasMap.put("Dollar General Market", "Dollar General");
        chainNamesAliasMap.put("Dollar General Black Friday", "Dollar General");
        chainNamesAliasMap.put("Discount Drug Mart", "Discount Drug Mart Inc"); 	
        chainNamesAliasMap.put("CVS Pharmacy", "CVS"); 	
        chainNamesAliasMap.put("CVS Black Friday", "CVS"); 	
        chainNamesAliasMap.put("Costco Black Friday", "Costco"); 	
        chainNamesAliasMap.put("Copps Food Center", "Copps"); 	
        chainNamesAliasMap.put("Cash Wise Foods", "Cash Wise"); 	
        chainNamesAliasMap.put("Bravo Supermarket - Florida", "Bravo Supermarket"); 	
        chainNamesAliasMap.put("Bottom Dollar Food", "Bottom Dollar"); 	
        chainNamesAliasMap.put("BJ's Wholesale Club Black Friday", "BJ's Wholesale Club"); 	
        chainNamesAliasMap.put("Big Y Foods", "Big Y"); 	
        chainNamesAliasMap.put("Big Lots Black Friday", "Big Lots"); 	
        chainNamesAliasMap.put("Big 5 Sporting Goods", "Big 5"); 	
        chainNamesAliasMap.put("Bed Bath and Beyond", "Bed Bath & Beyond");
        chainNamesAliasMap.put("Bealls (Stage)", "Bealls"); 	
        chainNamesAliasMap.put("Acme Market", "Acme Markets"); 	
        chainNamesAliasMap.put("A & P", "A&P"); 	
    }

    /**
     * Does nothing; the SDK is set up in initLocationMonitoring instead.
     */
    @Override
    public void start() {
        //DO nothing
    }

    /**
     * Returns true only when the store is saved, the user is subscribed to its in-store alerts,
     * and its last local notification is at least getLocalNotifFilterDetailMinutes minutes old. On
     * true it records now as the store's last notification and saves the store, so the next call
     * inside the window returns false. Example: with a 30-minute window and the last notification
     * at 10:00, a call at 10:20 gets cutoff 9:50, which is not after 10:00, so false; at 10:40 the
     * cutoff 10:10 is after it, so true.
     */
    public boolean shouldDisplayNotification(String data) {
        boolean shouldDisplay = false;
        Long chainRegionId = getChainRegionIdFromNotificationData(data);
        Store store = storeManager.getSavedStore(chainRegionId);
        if (store != null && baseNotificationManager.isUserSubscribedToInStore(chainRegionId)) {
            Calendar lastLocalNotification = Calendar.getInstance();
            lastLocalNotification.setTimeInMillis(store.getLastLocalNotification());

            Calendar now = Calendar.getInstance();
            // Moving "now" back by the window turns "elapsed at least the window" into a plain
            // date comparison; equality counts as elapsed.
            now.add(Calendar.MINUTE, -config.getLocalNotifFilterDetailMinutes());

            if (now.after(lastLocalNotification) || now.equals(lastLocalNotification)) {
                shouldDisplay = true;
            }

            if (shouldDisplay) {
                store.setLastLocalNotification(new Date().getTime());
                storeManager.save(store);
            }

        }
        return shouldDisplay;
    }

    /**
     * Text that is not valid JSON gives an empty map, which yields -1 below.
     */
    public Long getChainRegionIdFromNotificationData(String data) {
        Map<String, String> dataMap = parseData(data);
        return getChainRegionIdFromNotificationData(dataMap);
    }

    /**
     * An explicit chainRegionId key wins over the url. With only a url, the id is its
     * chainRegionId parameter as read by URLUtil.parseParameters. Any failure is caught and
     * returns -1, including no key, an absent parameter or non-numeric text. Example:
     * {"chainRegionId":"17"} gives 17, while {"chainRegionId":"abc"} gives -1.
     */
    public Long getChainRegionIdFromNotificationData(Map<String,String> data) {
        Long chainRegionId;
        try {
            // Starting from an empty string makes the case with neither key fail in parseLong and
            // fall through to -1.
            String chainRegionIdStr = "";
            if (data.containsKey("chainRegionId")) {
                chainRegionIdStr = data.get("chainRegionId");
            } else if (data.containsKey("url")) {
                String url = data.get("url");
                Uri uri = Uri.parse(url);
                Map<String, String> params = URLUtil.parseParameters(uri);
                chainRegionIdStr = params.get("chainRegionId");
            }
            chainRegionId = Long.parseLong(chainRegionIdStr);
        } catch (Exception ex) {
            chainRegionId = -1L;
        }
        return chainRegionId;
    }

    /**
     * Visits only top-level keys and stores each value as a string via JsonUtil.getStringValue,
     * with "" as default. On a JSONException the error is logged and the map gathered so far is
     * returned instead of throwing; it is empty when the text itself is not JSON.
     */
    public Map<String, String> parseData(String data) {
        Map<String, String> dataMap = new HashMap<String, String>();
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(new JSONTokener(data));
            Iterator<String> keys = jsonData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = JsonUtil.getStringValue(jsonData, key, "");
                dataMap.put(key, value);
            }
        } catch (JSONException ex) {
            log.e(getClass(), "Error Parsing notification", ex);
        }
        return dataMap;
    }

    /**
     * The body runs only while the update_store_location_state flag is unset, and the flag is set
     * at the end. If none of the saved stores has in-store notifications on, all of them are
     * subscribed; if any one does, the existing choices are kept. With no saved stores nothing is
     * subscribed, yet the flag is still set.
     */
    @Override
    public void updateLocationNotificationSubscriptions() {
        //Check for the column in the Data Store, if it does not exist subscribe the user to all stores
        if (!dataStore.getBooleanValue("update_store_location_state")) {
            List<Long> storeIds = storeManager.getSavedStoreIds();
            boolean localNotifications = false;
            //Find If at least one of the stores is already subscribed
            for (Long id: storeIds) {
                // Once a subscribed store is found, the short-circuit skips the remaining
                // subscription lookups.
                if (localNotifications || baseNotificationManager.isUserSubscribedToInStore(id)) {
                    localNotifications = true;
                }
            }
            if (!localNotifications) {
                for (Long id: storeIds) {
                    baseNotificationManager.subscribeToStoreInStore(id);
                }
            }
            dataStore.setBooleanValue("update_store_location_state", true);
        }
    }

    /**
     * Exceptions from the SDK are logged, not thrown, so a failure leaves beacon monitoring off
     * without affecting the caller.
     */
    @Override
    public void initLocationMonitoring(Context context) {
        try {
            // The listener is registered before the service can start, so onStartM2MService has a
            // receiver whether startService runs below or later.
            M2MBeaconMonitor.registerListener(m2MListener);
            M2MBeaconMonitor.initApplication(context, config.getInMarketApplicationId());
            // Logged-in users are identified to the SDK by their email.
            if (userManager.isLoggedIn()) {
                M2MBeaconMonitor.setPublisherUserId(userManager.getUser().getEmail());
            }
            // Without permission the service is not started here; it can start later from
            // locationMoinitoringRequestResult.
            if (M2MBeaconMonitor.checkLocationPermission(context)) {
                startServicesRelyingOnLocation(context);
            }
        } catch (Exception ex) {
            log.e(getClass(), "Error initLocationMonitoring", ex);
        }
    }

    @Override
    public void requestLocationMonitoring(Activity activity) {
        try {
            if (!M2MBeaconMonitor.checkLocationPermission(activity)) {
                M2MBeaconMonitor.requestLocationPermission(activity, false);
            }
        } catch (Exception ex) {
            log.e(getClass(), "Error initLocationMonitoring", ex);
        }
    }

    /**
     * Names are stored only when location permission is held; otherwise the call changes nothing
     * and any earlier names stay. Calling checkInMarketOpp here covers the case where the service
     * started before the names arrived.
     */
    @Override
    public void registerChainRegionForLocationMonitoring(Activity activity, List<String> chainNames) {
        if (M2MBeaconMonitor.checkLocationPermission(activity)) {
            this.chainNames.set(chainNames);
            checkInMarketOpp();
        }
    }

    /**
     * Starts the service only when the SDK reports the permission result as successful; denials
     * are ignored.
     */
    @Override
    public void locationMoinitoringRequestResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        boolean result = M2MBeaconMonitor.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (result) {
            startServicesRelyingOnLocation(context);
        }
    }

    /**
     * The return value of startService is only logged, together with the SDK version.
     */
    private void startServicesRelyingOnLocation(Context context) {
        boolean started = M2MBeaconMonitor.startService();
        devConsoleManager.logToDevConsole("InMarket: Starting version " + M2MBeaconMonitor.getVersion() + " initialized=" + started);
    }

    /**
     * Asks the SDK for opportunities only when at least one chain name is registered. It is called
     * both after registration and from the start callback, so whichever of the two happens last
     * triggers the request.
     */
    private void checkInMarketOpp () {
        try {
            List<String> chainNames = this.chainNames.get();
            if (chainNames != null && !chainNames.isEmpty()) {
                devConsoleManager.logToDevConsole("Inmarket: Checking into opportunities");
                M2MBeaconMonitor.getAvailableOpps();
            }
        } catch (Exception ex) {
            log.e(getClass(), "registerChainRegionForLocationMonitoring(): Error initLocationMonitoring", ex);
        }
    }

    /**
     * SDK callbacks; they share chainNames and chainNamesAliasMap with the manager.
     */
    private final M2MListener m2MListener = new M2MListener() {

        @Override
        public void onStartM2MService() {
            inMarketServiceStarted.set(true);
            devConsoleManager.logToDevConsole("InMarket: Started: received startup callback");
            checkInMarketOpp();
        }

        // Walks the entries of data.locations in order, and for each one the registered names in
        // order. The first location whose chain_name equals a name's alias, ignoring case, is
        // checked into and the method returns, so at most one check-in happens per callback.
        // Example: registered "CVS Pharmacy" becomes "CVS" and matches a location with chain_name
        // "cvs". A missing data object or locations array ends the call quietly. A location
        // without place_id or chain_name throws a JSONException, which is logged and stops the
        // scan.
        @Override
        public void onAvailableOpps(JSONObject jsonObject) {
            // inmarket has detected an opportunity
            try {
                devConsoleManager.logToDevConsole("Inmarket: received inmarket onAvailableOpps");
                List<String> chainRegionNames = chainNames.get();
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }
                JSONArray locations = data.optJSONArray("locations");
                if (locations == null) {
                    return;
                }
                for (int i = 0; i < locations.length(); i++) {
                    JSONObject jsonLocation = (JSONObject) locations.get(i);
                    String inmarketPlaceId = jsonLocation.getString("place_id");
                    String inmarketChainName = jsonLocation.getString("chain_name");

                    for (String favadoChainName : chainRegionNames) {
                        String aliasChainName;
                        if(chainNamesAliasMap.containsKey(favadoChainName)) {
                            aliasChainName = chainNamesAliasMap.get(favadoChainName);
                        } else {
                            aliasChainName = favadoChainName;
                        }

                        // Check into the first location whose chain matches a registered chain
                        if (StringUtil.compareIgnoreCase(inmarketChainName, aliasChainName) == 0) {
                            M2MBeaconMonitor.checkInToOpp(inmarketPlaceId);
                            log.debugWithConsole(getClass(), "InMarket Opps: " + jsonObject);
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                log.e(getClass(), "registerChainRegionForLocationMonitoring(): Error Bad Json", e);
            }
        }

        // Errors from the SDK are only written to the dev console.
        @Override
        public void onError(JSONObject jsonObject) {
            devConsoleManager.logToDevConsole("InMarket: onError " + jsonObject);
        }
    };

}
