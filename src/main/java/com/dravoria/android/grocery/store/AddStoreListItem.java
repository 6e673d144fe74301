/*
 * Groups the stores of one chain for an add-store list row. The chain name and image come from the
 * first store added. Nearby locations are collected and kept sorted by distance. Address lines are
 * set separately through their setters.
 */
package com.dravoria.android.grocery.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddStoreListItem {
    private String chainName;
    private String imageUrl;
    private String addressLineOne;
    private String addressLoineTwo;
    private List<Store> stores = new ArrayList<Store>();
    private List<StoreLocation> mLocations = new ArrayList<StoreLocation>();

    public void setChainName(final String chainName) {
        this.chainName = chainName;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Only the first store sets the chain name and image; stores added later never overwrite them,
     * so the order of adds decides which store's values are shown.
     */
    public void addStore(final Store store) {
        if (stores.isEmpty()) {
            setChainName(store.getName());
            setImageUrl(store.getImageUrl());
        }

        stores.add(store);
    }

    public String getChainName() {
        return chainName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the internal list itself, so changes made by callers bypass addStore and its chain
     * name logic.
     */
    public List<Store> getStores() {
        return stores;
    }

    public List<StoreLocation> getLocations() {
        return mLocations;
    }

    /**
     * Appends, then re-sorts the whole list ascending by distance, so adding 2.5 and 0.8 to an
     * existing 1.2 gives 0.8, 1.2, 2.5; each location's distance must be set first.
     */
    public void addLocations(List<StoreLocation> locations) {
        mLocations.addAll(locations);
        Collections.sort(mLocations, new Comparator<StoreLocation>() {
            public int compare(StoreLocation lhs, StoreLocation rhs) {
                return lhs.getDistance().compareTo(rhs.getDistance());
            }
        });
    }

    /**
     * True once two or more stores have been added.
     */
    public boolean hasMultipleRegions() {
        return stores.size() > 1;
    }

    public String getAddressLineOne() {
        return addressLineOne;
    }

    public void setAddressLineOne(String addressLineOne) {
        this.addressLineOne = addressLineOne;
    }

    public String getAddressLoineTwo() {
        return addressLoineTwo;
    }

    public void setAddressLoineTwo(String addressLoineTwo) {
        this.addressLoineTwo = addressLoineTwo;
    }
}
