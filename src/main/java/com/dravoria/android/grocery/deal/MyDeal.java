/*
 * A shopping-list entry that ties one Deal to the Store and StoreDealList it came from, along with
 * the user's favorite and struck-through flags. dealId is kept alongside the Deal object so the
 * row can be identified and synced by deal id. The constructor and setDeal copy it from the deal.
 */
package com.dravoria.android.grocery.deal;

import com.dravoria.android.grocery.base.model.SyncablePersistentEntity;
import com.dravoria.android.grocery.base.persistence.database.Column;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;

import java.util.Calendar;

public class MyDeal extends SyncablePersistentEntity {
	private static final long serialVersionUID = 8698278111789116956L;
	
	private Deal deal;

	@Column
	private long dealId;
	
	private Store store;

	private StoreDealList storeDealList;
	
	private boolean isFavorite = false;
	
	private boolean strikeThrough = false;
	
	public MyDeal() {
		
	}
	
	public MyDeal(Store store, StoreDealList storeDealList, Deal deal) {
		this.store = store;
		this.storeDealList = storeDealList;
		this.deal = deal;
		this.dealId = deal.getDealId();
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

	public Deal getDeal() {
		return deal;
	}


	public void setDeal(Deal deal) {
		this.deal = deal;
		this.dealId = deal.getDealId();
	}
	
	/**
	 * An entry is expired once its deal list's end date is more than a day in the past. Example:
	 * an end date two days ago is expired, while one twelve hours ago is not. Any exception, such
	 * as a missing list or end date, yields false.
	 */
	public boolean isExpired(){
		boolean result = false;
		try {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -1);
			result = this.storeDealList.getEndDate().before(cal.getTime());
		} catch (Exception ex) {
			
		}
		
		return result;
	}

	public String getSection() {
		// Store name and deal list name joined by one space; this is the first sort key for the
		// shopping list.
		return String.format("%s %s", store.getName(), storeDealList.getName());
	}

	public long getDealId() {
		return dealId;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * Sets the id without touching deal, so the two can disagree.
	 */
	public void setDealId(long dealId) {
		this.dealId = dealId;
	}
	
	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		// Marks the entry unsynced so the new strike state is sent on the next sync.
		this.strikeThrough = strikeThrough;
		setSynced(false);
	}

	@Override
	public String toString() {
		return "MyDeal{" +
				"deal=" + deal +
				", dealId=" + dealId +
				", store=" + store +
				", storeDealList=" + storeDealList +
				", isFavorite=" + isFavorite +
				", strikeThrough=" + strikeThrough +
				'}';
	}

	@Override
	public Long getUniqueIdentifier() {
		// Entries are identified by deal id. The string form is its decimal text, which is matched
		// against remote preference object ids.
		return getDealId();
	}

	@Override
	public String getStringUniqueIdentifier() {
		return ""+getDealId();
	}

}
