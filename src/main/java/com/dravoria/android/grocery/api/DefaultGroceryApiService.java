/*
 * Implements the grocery API calls as thin wrappers over the inherited remote helpers. Each read
 * method builds a relative endpoint path, passes query values as alternating name/value arguments
 * with a cache lifetime, and hands the JSON it gets back to the injected parser. Each write method
 * builds a JSONObject or JSONArray and posts it. On failure the methods differ: the shopping-list
 * email rethrows, feedback and store requests log and return false, and event logging logs and
 * returns nothing.
 */
package com.dravoria.android.grocery.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.base.util.JsonUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.preferences.favorites.Favorite;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreLocation;
import com.dravoria.android.grocery.sync.RemotePreference;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.StringUtils;

/**
 * Default implementation of GroceryApiService.
 */
@Singleton
public class DefaultGroceryApiService extends AbstractGroceryApiService implements GroceryApiService {
    /**
     * Cache lifetimes passed to the remote helpers: 1800, 21600 and 43200, so the medium tier is
     * 12 times the short one and the long tier is twice the medium one.
     */
    private static final long SHORT_TERM_CACHE = 1800l;
    private static final long MEDIUM_TERM_CACHE = 21600l;
    private static final long LONG_TERM_CACHE = 43200l;

    /**
     * These names form the first half of each name/value pair; list-valued parameters repeat the
     * same name once per element.
     */
    private static final String CACHE_KEY_ID = "id";
    private static final String CACHE_KEY_DEAL_LIST_ID = "dealListId";
    private static final String CACHE_KEY_QUERY = "query";
    private static final String CACHE_KEY_LAT = "lat";
    private static final String CACHE_KEY_LONG = "long";
    private static final String CACHE_KEY_START_INDEX = "startIndex";
    private static final String CACHE_KEY_PAGE_SIZE = "pageSize";
    private static final String CACHE_KEY_PUBLISHER_ID = "publisherId";

    private static final String CACHE_KEY_CHAIN_REGION_ID = "chainRegionId";

    /**
     * Filled by Guice field injection; it turns every JSON response in this class into domain
     * objects.
     */
    @Inject
    private GroceryApiParser parser;

    @Override
    public List<Store> getStoresByLocation(Double latitude, Double longitude) {
        JSONArray jsonArray = invokeRemoteGetArray("v1/chainRegions/locationSearch", MEDIUM_TERM_CACHE, CACHE_KEY_LAT,
                latitude, CACHE_KEY_LONG, longitude);
        return parser.parseStores(jsonArray);
    }

    @Override
    public List<Store> getStoresById(List<Long> ids) {
        // Two slots per id, so ids [5, 9] become {"id", 5, "id", 9}; an empty list gives an empty
        // array and a call with no id parameters.
        Object[] params = new Object[ids.size() * 2];
        int i = 0;
        for (Long id : ids) {
            params[i++] = CACHE_KEY_ID;
            params[i++] = id;
        }
        JSONArray jsonArray = invokeRemoteGetArray("v1/chainRegions", SHORT_TERM_CACHE, params);
        return parser.parseStores(jsonArray);
    }

    @Override
    public List<StoreLocation> getStoreLocations(Long chainRegionId, double latitude, double longitude,
            int startIndex, int pageSize) {
        // The chain region id goes into the path itself, while position and paging travel as
        // parameters under the long cache.
        JSONArray jsonArray = invokeRemoteGetArray("v1/chainRegions/" + chainRegionId + "/stores", LONG_TERM_CACHE,
                CACHE_KEY_LAT, latitude, CACHE_KEY_LONG, longitude, CACHE_KEY_START_INDEX, startIndex,
                CACHE_KEY_PAGE_SIZE, pageSize);
        return parser.parseStoreLocations(jsonArray);
    }

    @Override
    public List<Category> getCategories() {
        JSONArray array = invokeRemoteGetArray("v1/categories", LONG_TERM_CACHE);
        return parser.parseCategories(array);
    }

    @Override
    public List<Favorite> getFavorites() {
        JSONArray array = invokeRemoteGetArray("v1/favorites", SHORT_TERM_CACHE);
        return parser.parseFavorites(array);
    }

    @Override
    public List<Long> getFavoritesDealIds(List<Long> favoriteIds, List<Long> chainRegionIds) {
        // Favorite ids become one comma-joined path segment, so [3, 4] yields
        // "v1/favorites/3,4/dealIds".
        String csvFavoriteIds = StringUtils.collectionToCommaDelimitedString(favoriteIds);

        Object[] params = new Object[chainRegionIds.size() * 2];
        int i = 0;
        for (Long id : chainRegionIds) {
            params[i++] = CACHE_KEY_CHAIN_REGION_ID;
            params[i++] = id;
        }

        // Unlike the shorter calls, this uses the overload that takes two flags, here false and
        // true, ahead of the cache lifetime and path.
        JSONArray array = invokeRemoteGetArray(false, true, SHORT_TERM_CACHE, "v1/favorites/" + csvFavoriteIds
                + "/dealIds", params);
        return parser.parseFavoriteDealIds(array);
    }

    @Override
    public boolean sendShoppingListEmail(String fromName, String email, List<Long> dealIds,
            List<String> customItems, long publisherId) {
        // Any failure while building or posting is wrapped in a RuntimeException, so callers get
        // either true or an unchecked exception, never false.
        try {
            JSONObject emailData = new JSONObject();
            emailData.put("fromName", fromName);
            emailData.put("to", email);

            JSONArray dealArray = new JSONArray();
            // A null dealIds list fails here and surfaces as that RuntimeException.
            for (Long dealId : dealIds) {
                dealArray.put(dealId);
            }
            emailData.put("dealIds", dealArray);

            // The custom items key is left out when the list is null; an empty list still sends an
            // empty array.
            if (customItems != null) {
                JSONArray customItemArray = new JSONArray();
                for (String customItem : customItems) {
                    customItemArray.put(customItem);
                }
                emailData.put("globalCustomListItems", customItemArray);
            }

            log.v(getClass(), "Email data sent = " + emailData.toString());

            // publisherId travels in the query string, not in the JSON body.
            invokeRemoteJsonPost("v1/sendShoppingListMail?publisherId=" + publisherId, emailData);

            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean sendFeedbackEmail(String fromEmail, String message, Map<String, String> data) {
        // Unlike the shopping-list email, errors here are logged and reported as false instead of
        // thrown.
        boolean success = true;
        try {
            JSONObject emailData = new JSONObject();
            emailData.put("from", fromEmail);
            emailData.put("feedback", message);
            // Extra entries are copied flat into the body after the fixed fields, so a key named
            // "from" or "feedback" in data replaces those values.
            for (String key : data.keySet()) {
                emailData.put(key, data.get(key));
            }

            // In development configuration, toOverride sends the mail to a fixed test address.
            if (config.isDevelopment()) {
                emailData.put("toOverride", "qa+feedbackTest@example.com");
            }

            log.v(getClass(), "Email data sent = " + emailData.toString());

            invokeRemoteJsonPost("v1/sendFeedbackEmail", emailData);
        } catch (Exception e) {
            success = false;
            log.e(getClass(), "Error sending feedback email", e);
        }

        return success;
    }

    @Override
    public boolean sendChainRegionRequest(String requestedChain, Double latitude, Double longitude, String zip) {
        boolean success = true;
        try {
            JSONObject emailData = new JSONObject();
            emailData.put("name", requestedChain);
            emailData.put("latitude", latitude);
            emailData.put("longitude", longitude);
            // zip is sent only when non-empty, while name and coordinates are always put.
            if (StringUtil.isNotNullOrEmpty(zip)) {
                emailData.put("zip", zip);
            }

            log.v(getClass(), "Email data sent = " + emailData.toString());

            invokeRemoteJsonPost("v1/chainRegions/request", emailData);
        } catch (Exception e) {
            success = false;
            log.e(getClass(), "Error sending store request", e);
        }

        return success;
    }

    @Override
    public List<Deal> getDealsForDealLists(List<Long> dealListIds) {
        // Each deal list id becomes a repeated dealListId pair, in the same way as the store id
        // lookup.
        Object[] params = new Object[dealListIds.size() * 2];
        int i = 0;
        for (Long id : dealListIds) {
            params[i++] = CACHE_KEY_DEAL_LIST_ID;
            params[i++] = id;
        }
        JSONArray jsonArray = invokeRemoteGetArray("v1/dealsByDealList", SHORT_TERM_CACHE, params);

        return parser.parseDeals(jsonArray);
    }

    @Override
    public List<Deal> getDealsbyId(List<Long> dealIds) {
        // Ids are comma-joined into the path, so [7, 8] requests "v1/deals/7,8/list".
        String dealIdsStr = StringUtils.collectionToCommaDelimitedString(dealIds);
        JSONArray jsonArray = invokeRemoteGetArray("v1/deals/" + dealIdsStr + "/list", MEDIUM_TERM_CACHE);
        return parser.parseDeals(jsonArray);
    }

    @Override
    public void dealVote(long dealId) {
        // The vote is posted with an empty map, and no result comes back to the caller.
        invokeRemotePost("v1/deals/" + dealId + "/vote", new HashMap<String, String>());
    }

    @Override
    public List<Deal> searchDeals(String query, List<Long> chainRegionIds) {
        try {
            // Encoding runs before the emptiness check; an empty query stays empty, so it returns
            // an empty list without a remote call.
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Fall back to the unencoded query
        }

        List<Deal> deals;
        if (StringUtil.isNullOrEmpty(query)) {
            deals = new ArrayList<Deal>();
        } else {
            // Two slots for the query pair plus two per region: query "milk" with regions [1, 2]
            // gives {"query", "milk", "chainRegionId", 1, "chainRegionId", 2}, with the query
            // already URL-encoded.
            int size = 2 * chainRegionIds.size() + 2;
            Object[] params = new Object[size];
            int i = 0;
            params[i++] = CACHE_KEY_QUERY;
            params[i++] = query;
            for (Long id : chainRegionIds) {
                params[i++] = CACHE_KEY_CHAIN_REGION_ID;
                params[i++] = id;
            }

            JSONArray jsonArray = invokeRemoteGetArray("v1/deals", MEDIUM_TERM_CACHE, params);
            deals = parser.parseDeals(jsonArray);
        }
        return deals;
    }

    @Override
    public Deal getDealDetails(long dealId, long publisherId) {
        // A single deal comes back as one object rather than an array, so this uses
        // invokeRemoteGet and parseDeal.
        JSONObject jsonNode = invokeRemoteGet("v1/deals/" + dealId, MEDIUM_TERM_CACHE, CACHE_KEY_PUBLISHER_ID,
                publisherId);
        return parser.parseDeal(jsonNode);
    }

    @Override
    public void reportAffTrack(String affTrackId) {
        // no op
    }

    @Override
    public List<RemotePreference> getRemotePreferencesForUser(String userId, String namespace, List<String> objectIds) {
        // userId and namespace are inserted into the path as given, and the object ids are
        // comma-joined into the last segment.
        String url = String.format("v1/preferences/user/%s/namespace/%s/objects/%s", userId, namespace,
                StringUtils.arrayToCommaDelimitedString(objectIds.toArray()));
        // Called with both flags false and a cache lifetime of 0L, unlike the other reads here.
        JSONArray jsonArray = invokeRemoteGetArray(false, false, 0L, url);
        return parser.parseRemotePreferences(jsonArray);
    }

    @Override
    public Long saveRemotePreferenceForUser(List<RemotePreference> preferences) {
        List<JSONObject> preferenceData = new ArrayList<JSONObject>();
        // toJson is called twice per preference, and preferences whose toJson returns null are
        // skipped.
        for (RemotePreference preference : preferences) {
            if (preference.toJson() != null) {
                preferenceData.add(preference.toJson());
            }
        }
        // Returns the response's updateTime, with -1L passed to JsonUtil as the fallback value.
        return JsonUtil.getLongValue(this.invokeRemoteJsonArrayPost("v1/preferences", preferenceData), "updateTime",
                -1L);
    }

    @Override
    public boolean isUpdateNeeded(String userId, Long updateTime) {
        // %d formats the Long updateTime into the path, and buildQueryString is applied with false
        // before the request.
        String url = buildQueryString(false, String.format("v1/preferences/user/%s/updateTime/%d/inSync", userId,
                updateTime));
        // True only when the returned status equals HTTP_OK (200); any other status reads as no
        // update needed.
        return invokeGenericRemoteGet(url) == HttpURLConnection.HTTP_OK;
    }

    @Override
    public List<String> getSearchSuggestions(String query) {
        String encodedQuery;
        try {
            // If encoding fails, the raw query is used; unlike searchDeals there is no empty
            // check, so an empty query still reaches the server.
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedQuery = query;
        }

        JSONArray jsonArray = invokeRemoteGetArray("v1/searchTerms", LONG_TERM_CACHE, "query", encodedQuery);
        return parser.parseSearchTerms(jsonArray);
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event", eventName);
            // Params are copied after the event name, so a key "event" in params replaces it;
            // errors are only logged and never reach the caller.
            for (String key : params.keySet()) {
                eventData.put(key, params.get(key));
            }

            log.v(getClass(), "Event data sent = " + eventData.toString());

            invokeRemoteJsonPost("v1/logEvent", eventData);
        } catch (Exception e) {
            log.e(getClass(), "Error logging Event", e);
        }
    }

}
