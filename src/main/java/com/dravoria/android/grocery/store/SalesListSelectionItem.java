/*
 * Wraps either a store alone or a store with one of its deal lists as a row in the sales list
 * selector. Title, id and selection are derived from whichever object is present, and the deal
 * list takes precedence when it is set.
 */
package com.dravoria.android.grocery.store;

import com.dravoria.android.grocery.base.util.StringUtil;

public class SalesListSelectionItem {

    public Store store;
    public StoreDealList storeDealList;

    public SalesListSelectionItem(Store store) {
        this.store = store;
    }

    public SalesListSelectionItem(Store store, StoreDealList storeDealList) {
        this.store = store;
        this.storeDealList = storeDealList;
    }

    /**
     * Prefixes the store name when there is no logo or no deal list, then trims the result: store
     * "Fresh" with list "Weekly Ad" gives "Fresh Weekly Ad" without a logo and "Weekly Ad" with
     * one.
     */
    public String getItemTitle() {
        StringBuilder builder = new StringBuilder();
        if (StringUtil.isNullOrEmpty(getLogoUrl()) || storeDealList == null) {
            builder.append(store.getName());
            builder.append(" ");
        }
        if (storeDealList != null) {
            builder.append(storeDealList.getName());
        }
        String title = builder.toString();
        return title.trim();
    }

    public String getLogoUrl() {
        return store.getImageUrl();
    }

    public boolean isSelected() {
        return storeDealList != null ? storeDealList.isSelected() : store.isSelected();
    }

    /**
     * Returns the deal list id when a list is present, otherwise the store's chain region id.
     */
    public Long getId() {
        return (storeDealList != null ? Long.valueOf(storeDealList.getId()) : Long.valueOf(store.getChainRegionId()));
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public StoreDealList getStoreDealList() {
        return storeDealList;
    }

    public void setStoreDealList(StoreDealList storeDealList) {
        this.storeDealList = storeDealList;
    }
}
