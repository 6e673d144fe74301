/*
 * Manages the user's saved stores. It reads and writes them through the StoreDao, looks up stores
 * and locations from the API, refreshes saved stores from the server, and keeps store and
 * deal-list selection flags consistent. Changes from the selection and refresh methods are written
 * through save(), which bumps the store's version and calls setDirtyGlobalSyncState;
 * updateRemoteSyncStatus later compares remote versions to decide which stores count as synced.
 * Selection works on two levels, and the show-all-lists setting decides whether it is tracked per
 * store or per deal list. Most reads reload every saved store from the DAO and sort it by name.
 */
package com.dravoria.android.grocery.store;

import android.location.Location;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.manager.AbstractSyncableEntityManager;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.exception.SavingsException;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;
import com.dravoria.android.grocery.store.persistence.StoreDao;
import com.dravoria.android.grocery.sync.RemotePreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Singleton
public class DefaultStoreManager extends AbstractSyncableEntityManager<Store> implements StoreManager {

    @Inject
    private GroceryApiService apiService;
    @Inject
    private StoreDao dao;
    @Inject
    private DataStore dataStore;
    @Inject
    private Logger log;
    @Inject
    private ExceptionManager exceptionManager;

    /**
     * Sorts case-insensitively by name, so "aldi" comes before "Bazaar"; if the sort throws, for
     * example on a null name, the error is recorded and the list is returned with no guaranteed
     * order.
     */
    @Override
    public List<Store> getSavedStores() {
        List<Store> stores = dao.getList();
        try {
            Collections.sort(stores, new Comparator<Store>() {
                @Override
                public int compare(Store lhs, Store rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        } catch (Exception e) {
            exceptionManager.recordException(getClass(), "Error Sorting Stores", e);
        }

        return stores;
    }

    @Override
    public List<Store> lookupStoresByLocation(double latitude, double longitude) {
        return apiService.getStoresByLocation(latitude, longitude);
    }

    @Override
    public List<Store> lookupStoresById(List<Long> chainRegionIds) {
        // An empty id list returns a new empty list without calling the API.
        return chainRegionIds.isEmpty() ? new ArrayList<Store>() : apiService.getStoresById(chainRegionIds);
    }

    @Override
    public List<StoreLocation> lookupChainLocations(long chainRegionId, double latitude, double longitude, int index, int pageSize) {
        List<StoreLocation> storeLocations =
                apiService.getStoreLocations(chainRegionId, latitude, longitude, index, pageSize);

        for (StoreLocation storeLocation : storeLocations) {
            float[] results = new float[2];
            // Location.distanceBetween writes the distance in meters from the query point into
            // results[0].
            Location.distanceBetween(latitude, longitude, storeLocation.getLatitude(), storeLocation.getLongitude(), results);

            // Multiplying by the meters-to-miles factor turns 1609 m into about 1.0 mile.
            double distanceInMiles = results[0] * 0.000621371;
            storeLocation.setDistance(distanceInMiles);
        }

        return storeLocations;
    }

    /**
     * Collects chain region ids in DAO order and drops repeats, so stores with ids 3, 7, 3 give
     * [3, 7].
     */
    @Override
    public List<Long> getSavedStoreIds() {
        List<Long> myStoreIds = new ArrayList<Long>();
        for (Store store : dao.getList()) {
            if (!myStoreIds.contains(store.getChainRegionId())) {
                myStoreIds.add(store.getChainRegionId());
            }
        }
        return myStoreIds;
    }

    /**
     * Fetches fresh data for every saved id and merges it into the matching local store. Each
     * merge is written through save(), so the merged store gets a new version and the sync state
     * is set dirty. Returned ids with no local match are only logged.
     */
    @Override
    public void syncStores() {

        try {
            List<Store> updatedStores = apiService.getStoresById(getSavedStoreIds());
            for (Store updatedStore : updatedStores) {
                Store localStore = getSavedStore(updatedStore.getChainRegionId());
                if (localStore != null) {
                    localStore.updateStore(updatedStore);
                    save(localStore);
                } else {
                    log.debugWithConsole(getClass(), "Could not find Store while syncing: " + updatedStore.getChainRegionName());
                }
            }
            // The last update date is stamped here on success and also in the catch below, so a
            // failed fetch leaves local stores unchanged but still records the time.
            dataStore.setLastDealListUpdateDate(new Date());
            log.debugWithConsole(getClass(), "Synced Deal Lists on: " + dataStore.getLastDealUpdateDate());

        } catch (SavingsException e) {
            exceptionManager.recordException(getClass(), "Error getting stores, using local versions (WARNING MAY BE OUT OF DATE)", e);
            dataStore.setLastDealListUpdateDate(new Date());
        }
    }

    /**
     * The callback runs after syncStores returns, on the calling thread, whether or not the fetch
     * failed, because syncStores catches SavingsException itself; a null callback is simply
     * skipped.
     */
    @Override
    public void syncStoresWithCallback(SyncStoresCallback callback) {
        syncStores();
        if (callback != null) {
            callback.execute();
        }
    }

    @Override
    public Store getSavedStore(long storeId) {
        return dao.getByChainRegionId(storeId);
    }

    /**
     * Returns null when the store is null or when none of its lists has the given id.
     */
    @Override
    public StoreDealList getStoreDealList(Store store, long dealListId) {
        if (store != null) {
            List<StoreDealList> storeLists = store.getLists();
            for (StoreDealList list : storeLists) {
                if (list.getId() == dealListId) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Scans saved stores in name order and returns the first store that owns the list, or null if
     * none does.
     */
    @Override
    public Store getStoreForDealList(long dealListId) {
        for (Store store : getSavedStores()) {
            for (StoreDealList storeDealList : store.getLists()) {
                if (storeDealList.getId() == dealListId) {
                    return store;
                }
            }
        }
        return null;
    }

    /**
     * Ids are not deduplicated, so a list id found under two stores appears twice.
     */
    @Override
    public List<Long> getAllStoreDealListIds() {
        List<Long> ids = new ArrayList<>();
        for (Store store : getSavedStores()) {
            for (StoreDealList dealList : store.getLists()) {
                ids.add(dealList.getId());
            }
        }
        return ids;
    }

    /**
     * The version is bumped before the write, so the saved row already carries the new version
     * that updateRemoteSyncStatus compares against.
     */
    @Override
    public void save(Store store) {
        store.incrementVersion();
        dao.save(store);
        setDirtyGlobalSyncState();
    }

    /**
     * Bumps every version first, then writes all stores in one DAO call and sets the sync state
     * dirty once.
     */
    @Override
    public void save(List<Store> stores) {
        for (Store store : stores) {
            store.incrementVersion();
        }
        dao.save(stores);
        setDirtyGlobalSyncState();
    }

    @Override
    protected List<Store> getLocalItems() {
        return getSavedStores();
    }

    @Override
    public void remove(Store store) {
        // The filter matches every row with this chain region id.
        dao.remove("chainRegionId=" + store.getChainRegionId());
        setDirtyGlobalSyncState();
    }

    /**
     * Drops a selected store id when the store is not saved, or when none of its deal lists is
     * among the selected list ids; for selected stores {1, 2} where only store 1 owns a selected
     * list, the result is [2].
     */
    @Override
    public List<Long> getStoreIdsToRemove(Set<Long> selectedStoreIds, Set<Long> selectedDealListIds) {
        List<Long> toRemove = new ArrayList<>();
        for (Long id : selectedStoreIds) {
            if (!getSavedStoreIds().contains(id)) {
                toRemove.add(id);
            } else {
                boolean hasDealList = false;
                for (StoreDealList storeDealList : getSavedStore(id).getLists()) {
                    hasDealList = hasDealList || selectedDealListIds.contains(storeDealList.getId());
                }
                if (!hasDealList) {
                    toRemove.add(id);
                }
            }
        }
        return toRemove;
    }

    /**
     * Deselects each store through setStoreSelected, which also clears all of its deal lists and
     * saves the store.
     */
    @Override
    public void clearSelectedStores() {
        for (Store store : getSavedStores()) {
            setStoreSelected(store, false);
        }
    }

    /**
     * Selecting a store selects only those deal lists whose start date is already before now, so a
     * list starting next week stays unselected; deselecting clears every list. The store is saved
     * afterwards.
     */
    @Override
    public void setStoreSelected(Store store, boolean isStoreSelected) {
        store.setSelected(isStoreSelected);
        for (StoreDealList storeDealList : store.getLists()) {
            final Date now = Calendar.getInstance().getTime();
            if (isStoreSelected && storeDealList.getStartDate().before(now)) {
                storeDealList.setSelected(true);
            } else {
                storeDealList.setSelected(false);
            }
        }
        save(store);
    }

    /**
     * The list must belong to a saved store, because getStoreForDealList returns null otherwise
     * and the loop then fails. After the matching list is toggled, the store's flag becomes the OR
     * of all its lists, so clearing the last selected list also deselects the store.
     */
    @Override
    public void setDealListSelected(StoreDealList storeDealList, boolean isDealListSelected) {
        Store store = getStoreForDealList(storeDealList.getId());
        boolean storeSelected = false;
        for (StoreDealList dealList : store.getLists()) {
            if (dealList.getId() == storeDealList.getId()) {
                dealList.setSelected(isDealListSelected);
            }
            storeSelected = (storeSelected || dealList.isSelected());
        }
        store.setSelected(storeSelected);
        save(store);
    }

    @Override
    public List<Store> getSelectedStores() {
        List<Store> selectedStores = new ArrayList<>();
        List<Store> stores = getSavedStores();
        for (Store store : stores) {
            if (store.isSelected()) {
                selectedStores.add(store);
            }
        }
        return selectedStores;
    }

    @Override
    public List<Long> getSelectedStoreIds() {
        List<Long> selectedStores = new ArrayList<>();
        List<Store> stores = getSavedStores();
        for (Store store : stores) {
            if (store.isSelected()) {
                selectedStores.add(store.getChainRegionId());
            }
        }
        return selectedStores;
    }

    /**
     * Scans every saved store, so a selected list under an unselected store is still included.
     */
    @Override
    public List<StoreDealList> getSelectedStoreDealLists() {
        List<StoreDealList> selectedLists = new ArrayList<>();
        List<Store> stores = getSavedStores();
        for (Store store : stores) {
            for (StoreDealList storeDealList : store.getLists()) {
                if (storeDealList.isSelected()) {
                    selectedLists.add(storeDealList);
                }
            }
        }
        return selectedLists;
    }

    /**
     * Counts only lists of stores that are themselves selected, unlike getSelectedStoreDealLists.
     */
    @Override
    public List<Long> getSelectedStoreDealListIds() {
        List<Long> selectedLists = new ArrayList<>();
        List<Store> stores = getSelectedStores();
        for (Store store : stores) {
            for (StoreDealList storeDealList : store.getLists()) {
                if (storeDealList.isSelected()) {
                    selectedLists.add(storeDealList.getId());
                }
            }
        }
        return selectedLists;
    }

    /**
     * With showAllLists, builds one item per deal list, otherwise one item per store; selectedOnly
     * keeps only items whose list or store flag is set.
     */
    @Override
    public List<SalesListSelectionItem> getItemsForSalesListSelector(boolean showAllLists, boolean selectedOnly) {
        List<SalesListSelectionItem> salesListSelectionItems = new ArrayList<>();
        for (Store store : getSavedStores()) {
            if (showAllLists) {
                for (StoreDealList storeDealList : store.getLists()) {
                    if (!selectedOnly || (selectedOnly && storeDealList.isSelected())) {
                        salesListSelectionItems.add(new SalesListSelectionItem(store, storeDealList));
                    }
                }
            } else {
                if (!selectedOnly || (selectedOnly && store.isSelected())) {
                    salesListSelectionItems.add(new SalesListSelectionItem(store));
                }
            }
        }
        return salesListSelectionItems;
    }

    /**
     * A deal-list item is updated through setDealListSelected and a store-only item through
     * setStoreSelected. The flag is then also set on the item's own object, so the item's
     * isSelected reports the new value.
     */
    @Override
    public void setSaleListItemSelected(SalesListSelectionItem item, boolean selected) {
        if (item.getStoreDealList() != null) {
            setDealListSelected(item.storeDealList, selected);
            item.storeDealList.setSelected(selected);
        } else {
            setStoreSelected(item.getStore(), selected);
            item.store.setSelected(selected);
        }
    }

    /**
     * Repairs selection for the stores that are currently selected. In per-list mode, a selected
     * store with no selected list gets its current weekly list selected; if it has no such list,
     * it is deselected and saved. In per-store mode the store is selected again, which reselects
     * its already started lists.
     */
    @Override
    public void updateSelectedItems(boolean showAllLists) {
        for (Store store : getSelectedStores()) {
            if (showAllLists) {
                boolean isADealListsSelected = false;
                for (StoreDealList storeDealList : store.getLists()) {
                    isADealListsSelected = (isADealListsSelected || storeDealList.isSelected());
                }

                if (store.isSelected() && !isADealListsSelected) {
                    if (store.getCurrentWeeklyList() != null) {
                        setDealListSelected(store.getCurrentWeeklyList(), true);
                    } else {
                        store.setSelected(false);
                        save(store);
                    }
                } else if (!store.isSelected() && isADealListsSelected) {
                    store.setSelected(true);
                    save(store);
                }
            } else {
                setStoreSelected(store, true);
            }
        }
    }

    /**
     * Converts the selection when the show-all-lists setting changes. Selected stores are captured
     * before clearSelectedStores, because clearing first would leave nothing to read back. Moving
     * to per-store mode reselects each store with its started lists. Moving to per-list mode
     * selects only each store's current weekly list and leaves stores without one deselected.
     * Equal old and new settings only record an exception.
     */
    @Override
    public void swapSelectedItems(boolean oldShowAllSetting, boolean newShowAllSetting) {
        if (oldShowAllSetting && !newShowAllSetting) {
            // old was all
            List<Store> selectedStores = getSelectedStores();
            clearSelectedStores();
            for (Store store : selectedStores) {
                setStoreSelected(store, true);
            }
        } else if (!oldShowAllSetting && newShowAllSetting) {
            List<Store> selectedStores = getSelectedStores();
            clearSelectedStores();
            for (Store store : selectedStores) {
                StoreDealList dealList = store.getCurrentWeeklyList();
                if (dealList != null) {
                    setDealListSelected(dealList, true);
                } else {
                    setStoreSelected(store, false);
                }
            }
        } else {
            exceptionManager.recordException(getClass(), "Should not be here", null);
        }
    }

    /**
     * A non-synced store is marked synced only when the remote preferences hold its chain region
     * id with a version equal to its sync version: remote 5 with local 5 is synced, while local 6
     * stays unsynced and sets the global sync state dirty again. Each checked store is written
     * with dao.save rather than save(), so its version is not bumped.
     */
    @Override
    public void updateRemoteSyncStatus(Long updateTime, List<RemotePreference> remotePreferences) {
        List<Store> nonSyncedItems = getNonSyncedItems();
        Map<Long, Long> preferenceStatus = new HashMap<Long, Long>();
        for (RemotePreference preference : remotePreferences) {
            // Long.decode parses each object id and also accepts 0x or # hex and leading-zero
            // octal; a non-numeric id throws NumberFormatException out of this method, and a later
            // preference with the same id overwrites an earlier one.
            preferenceStatus.put(Long.decode(preference.getObjectId()), preference.getVersion());
        }
        for (Store store : nonSyncedItems) {
            boolean synced;
            Long version = preferenceStatus.get(store.getChainRegionId());
            if (version != null && store.getSyncVersion() == version.longValue()) {
                synced = true;
            } else {
                synced = false;
            }
            store.setSynced(synced);
            dao.save(store);
            if (!synced) {
                setDirtyGlobalSyncState();
            }
        }
    }

}
