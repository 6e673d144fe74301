/*
 * Declares the operations for the store entity manager: syncing stores with or without a
 * completion callback, selecting stores and their deal lists, reading saved and selected stores
 * and list ids, looking up stores by location or id, and saving or removing stores.
 */
package com.dravoria.android.grocery.store;

import com.dravoria.android.grocery.base.manager.SyncableEntityManager;

import java.util.List;
import java.util.Set;

public interface StoreManager extends SyncableEntityManager<Store> {


    void syncStores();

    /**
     * The callback's execute method takes no arguments and returns nothing, so it only signals
     * completion; data is read afterwards through the getter methods.
     */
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

    void updateSelectedItems(boolean showAllLists);

    List<Store> lookupStoresByLocation(double latitude, double longitude);

    List<Store> lookupStoresById(List<Long> ids);

    List<StoreLocation> lookupChainLocations(long chainRegionId, double latitude, double longitude, int index, int pageSize);

    List<Long> getStoreIdsToRemove(Set<Long> selectedStoreIds, Set<Long> selectedDealListIds);

    List<SalesListSelectionItem> getItemsForSalesListSelector(boolean showAllLists, boolean selectedOnly);

    void setDealListSelected(StoreDealList dealList, boolean selected);

    /**
     * Takes both the old and the new show-all setting, unlike updateSelectedItems, which takes
     * only one.
     */
    void swapSelectedItems(boolean oldShowAllSetting, boolean newShowAllSetting);

    void setSaleListItemSelected(SalesListSelectionItem item, boolean selected);

    void save(Store store);

    void save(List<Store> stores);

    void remove(Store store);

    List<StoreDealList> getSelectedStoreDealLists();

    /**
     * With a single abstract method, this callback can be supplied as a lambda or method
     * reference.
     */
    interface SyncStoresCallback {
        void execute();
    }
}
