/*
 * Contract for the shopping-list store, implemented by DefaultMyDealManager. It covers adding and
 * removing deals and free-text custom items, reading them filtered or sorted, and the sync and
 * cleanup helpers that compare local rows with remote preference sets.
 */
package com.dravoria.android.grocery.deal;

import com.dravoria.android.grocery.base.manager.SyncableEntityManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;

import java.util.List;
import java.util.Set;

public interface MyDealManager extends SyncableEntityManager<MyDeal> {

	public abstract void addDeal(Store store, StoreDealList storeDealList, Deal deal, boolean isFavorite);
	
	public abstract void addCustomItem(String customItem);

	public abstract void removeMyDealWithDealId(long dealId);

	public abstract void removeMyDeal(long id);
	
	public abstract List<MyDeal> getSortedShoppingListDealItems();

	/**
	 * With sorted false the order is the DAO's. Custom items are excluded, unlike in
	 * getAllShoppingListItems.
	 */
	public abstract List<MyDeal> getShoppingListDealItems(boolean sorted);

	public abstract List<Long> getDealIdsInShoppingListDealItems();
	
	public abstract List<String> getIdentifiersForShoppingListCustomItems();
	
	public abstract List<String> getValuesForShoppingListCustomItems();

	public abstract List<CustomListItem> getShoppingListCustomItems();

	public abstract List<MyDeal> getAllShoppingListItems();

	public abstract void save(MyDeal deal);

	public abstract void save(List<MyDeal> items);
	
	public abstract void migrateCustomDealItems();

	public abstract List<MyDeal> getNonSyncedDealItems();

	public abstract List<CustomListItem> getNonSyncedCustomItems();

	/**
	 * This and getRemoteCustomItemsToAdd both take remote identifiers. This one returns local
	 * custom items missing remotely, and the other returns remote identifiers missing locally.
	 */
	public abstract List<CustomListItem> getCustomsItemsToRemove(Set<String> preferences);
	
	public abstract List<String> getRemoteCustomItemsToAdd(Set<String> preferences);

	public abstract int getShoppingListSize();

	public abstract void clearExpiredItems();

}
