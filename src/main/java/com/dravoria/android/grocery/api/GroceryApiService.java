/*
 * Declares the calls the app makes for stores, store locations, deals, categories, favorites,
 * remote preferences, search suggestions, feedback and shopping-list emails, and event logging. It
 * is a plain interface with no state, so behavior, threading and error handling all lie with its
 * implementations.
 */
package com.dravoria.android.grocery.api;

import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.preferences.favorites.Favorite;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreLocation;
import com.dravoria.android.grocery.sync.RemotePreference;

import java.util.List;
import java.util.Map;

public interface GroceryApiService {

    List<Store> getStoresByLocation(Double lat, Double lon);

    List<Deal> searchDeals(String query, List<Long> ids);

    List<Deal> getDealsForDealLists(List<Long> dealListIds);

    List<Category> getCategories();

    List<Favorite> getFavorites();

    boolean sendFeedbackEmail(String subject, String body, Map<String, String> attachments);

    List<Store> getStoresById(List<Long> idList);

    /**
     * A deal is looked up by its id together with the user's publisher id.
     */
    Deal getDealDetails(long dealId, long publisherId);

    void reportAffTrack(String affTrackingCode);

    /**
     * Coordinates here are primitive doubles, while getStoresByLocation takes boxed Double values,
     * so only the latter's signature admits null coordinates.
     */
    List<StoreLocation> getStoreLocations(Long chainRegionId, double lat, double lon, int startIndex, int pageSize);

    List<Deal> getDealsbyId(List<Long> idList);

    boolean sendChainRegionRequest(String chainName, Double lat, Double lon, String zipCode);

    boolean sendShoppingListEmail(String from, String to, List<Long> dealIds, List<String> items, long publisherId);

    List<String> getSearchSuggestions(String term);

    boolean isUpdateNeeded(String userId, Long updateTime);

    List<RemotePreference> getRemotePreferencesForUser(String userId, String namespace, List<String> objectIds);

    /**
     * The result is a boxed Long, so it can be null, and a caller that unboxes it directly would
     * then throw.
     */
    Long saveRemotePreferenceForUser(List<RemotePreference> preferences);

    void dealVote(long dealId);

    void logEvent(String event, Map<String, Object> properties);

    List<Long> getFavoritesDealIds(List<Long> favoriteIds, List<Long> chainRegionIds);
}
