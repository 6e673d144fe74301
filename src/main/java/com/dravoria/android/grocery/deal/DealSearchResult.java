package com.dravoria.android.grocery.deal;

import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;

/**
 * A deal found by a search, together with the user's store and deal list it belongs to.
 */
public class DealSearchResult {

	private Deal deal;

	private Store store;

	private StoreDealList storeDealList;

	public DealSearchResult(Deal deal, Store store, StoreDealList storeDealList) {
		this.deal = deal;
		this.store = store;
		this.storeDealList = storeDealList;
	}

	public Deal getDeal() {
		return deal;
	}

	public Store getStore() {
		return store;
	}

	public StoreDealList getStoreDealList() {
		return storeDealList;
	}

	public String getSection() {
		// Same form as MyDeal: store name and list name joined by a space, e.g. "Main Weekly".
		return String.format("%s %s", store.getName(), storeDealList.getName());
	}
}
