package com.dravoria.android.grocery.store;

import com.dravoria.android.grocery.base.manager.SyncableEntityManager;

import java.util.List;
import java.util.Set;

/**
 * Stores are handled as syncable entities, each identified by its chainRegionId.
 */
public interface StoreManager extends SyncableEntityManager<Store> {


    void syncStores();

    void syncStoresWithCallback(SyncStoresCallback callback);

    void setStoreSelected(Store store, boolean selected);

    List<Long> getSavedStoreIds();

    List<Long> getSelectedStoreIds();

    List<Long> getSelectedStoreDealListIds();

    StoreDealList getStoreDealList(Store store, long listId);

    List<Store> getSavedStores();

    Store getSavedStore(long storeId);

    Store getStoreForDealList(long listId);

    List<Long> getAllStoreDealListIds();

    List<Store> getSelectedStores();

    void clearSelectedStores();

    void updateSelectedItems(boolean selected);

    List<Store> lookupStoresByLocation(double latitude, double longitude);

    List<Store> lookupStoresById(List<Long> ids);

    List<StoreLocation> lookupChainLocations(long chainId, double latitude, double longitude, int limit, int offset);

    /**
     * Both inputs are sets, so a duplicate id in either one counts once.
     */
    List<Long> getStoreIdsToRemove(Set<Long> newStoreIds, Set<Long> selectedStoreIds);

    List<SalesListSelectionItem> getItemsForSalesListSelector(boolean myStoreSelected, boolean myItemSelected);

    void setDealListSelected(StoreDealList dealList, boolean selected);

    void swapSelectedItems(boolean showItems, boolean setSelected);

    void setSaleListItemSelected(SalesListSelectionItem item, boolean selected);

    void save(Store store);

    void save(List<Store> stores);

    void remove(Store store);

    List<StoreDealList> getSelectedStoreDealLists();

    /**
     * Takes no arguments and returns nothing, so it passes no sync result back to the caller.
     */
    interface SyncStoresCallback {
        void execute();
    }
}
