/*
 * Keeps the user's shopping list in the local database through MyDealDao, holding two kinds of
 * rows: deals the user added and free-text custom items. Deal reads exclude rows whose deal
 * reports isCustom(), while custom reads pick rows carrying the reserved custom deal id. Each
 * write through save or the remove methods marks the global sync state dirty. The sync helpers
 * compare local rows with remote preference sets to decide what to add, remove or mark synced.
 * List reads go to the DAO on every call, and nothing is cached here.
 */
package com.dravoria.android.grocery.deal;

import com.google.inject.Inject;
import com.dravoria.android.grocery.base.manager.AbstractSyncableEntityManager;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.persistence.MyDealDao;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.sync.RemotePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultMyDealManager extends AbstractSyncableEntityManager<MyDeal> implements MyDealManager {

	@Inject
	private MyDealDao dao;

	@Inject
	private DataStore dataStore;

	public DefaultMyDealManager() {
	}

	/**
	 * Adds a deal only if its deal id is not already among the non-custom list items, so adding
	 * the same deal twice leaves one row. isFavorite is set only on the newly created row.
	 */
	public void addDeal(Store store, StoreDealList dealList, Deal deal, boolean isFavorite) {
		if (!getDealIdsInShoppingListDealItems().contains(deal.getDealId())) {
			MyDeal myDeal = new MyDeal(store, dealList, deal);
			myDeal.setFavorite(isFavorite);
			save(myDeal);
		}
	}
	
	@Override
	public void addCustomItem(String customItem) {
		CustomListItem customListItem = new CustomListItem(customItem);
		save(customListItem);
	}

	public void removeMyDealWithDealId(long dealId) {
		// Builds the DAO's removal condition as text from the numeric id. This method deletes
		// every row with that deal id, whereas removeMyDeal deletes by row id. Both mark the sync
		// state dirty so the deletion is picked up on the next sync.
		dao.remove("dealId=" + dealId);
		setDirtyGlobalSyncState();

	}
	
	public void removeMyDeal(long id) {
		dao.remove("id=" + id);
		setDirtyGlobalSyncState();
	}
	
	@Override
	public List<MyDeal> getSortedShoppingListDealItems() {
		return getShoppingListDealItems(true);
	}

	public List<MyDeal> getShoppingListDealItems(boolean sorted) {
		List<MyDeal> myDeals = dao.getList();
		Iterator<MyDeal> iter = myDeals.iterator();
		// Drops entries whose deal is custom, leaving only real deals.
		while (iter.hasNext()) {
			MyDeal myDeal = iter.next();
			if (myDeal.getDeal().isCustom()) {
				iter.remove();
			}
		}

		if (myDeals == null) {
			myDeals = new ArrayList<MyDeal>();
		} else if (sorted) {
			// Orders by section (store name, then deal list name), then category name, tag and
			// item, each compared without case. Example: two rows in the same section and category
			// with tags "Dairy" and "bakery" put "bakery" first.
			Collections.sort(myDeals, new Comparator<MyDeal>() {
				@Override
				public int compare(MyDeal lhs, MyDeal rhs) {
					if (lhs.getSection().equals(rhs.getSection())) {
						if (StringUtil.compareIgnoreCase(lhs.getDeal().getCategory().getName(), rhs.getDeal().getCategory().getName()) == 0) {
							if (StringUtil.compareIgnoreCase(lhs.getDeal().getTag(), rhs.getDeal().getTag()) == 0) {
								return StringUtil.compareIgnoreCase(lhs.getDeal().getItem(), rhs.getDeal().getItem());
							}
							return StringUtil.compareIgnoreCase(lhs.getDeal().getTag(), rhs.getDeal().getTag());
						}
						return StringUtil.compareIgnoreCase(lhs.getDeal().getCategory().getName(), rhs.getDeal().getCategory().getName());
					}
					return StringUtil.compareIgnoreCase(lhs.getSection(), rhs.getSection());
				}
			});
		}
		
		return myDeals;
	}

	public List<Long> getDealIdsInShoppingListDealItems() {
		List<Long> list = new ArrayList<Long>();

		// Keeps the first occurrence of each deal id, in list order. The contains check makes this
		// quadratic in list size.
		for (MyDeal myDeal : getShoppingListDealItems(false)) {
			if (!list.contains(myDeal.getDealId()))
				list.add(myDeal.getDealId());
		}

		return list;
	}

	@Override
	public List<String> getIdentifiersForShoppingListCustomItems() {
		List<String> list = new ArrayList<String>();

		// Applies the same de-duplication to custom item identifiers.
		// getValuesForShoppingListCustomItems below keeps duplicates instead.
		for (CustomListItem myDeal : getShoppingListCustomItems()) {
			if (!list.contains(myDeal.getStringUniqueIdentifier()))
				list.add(myDeal.getStringUniqueIdentifier());
		}

		return list;
	}
	
	@Override
	public List<String> getValuesForShoppingListCustomItems() {
		List<String> list = new ArrayList<String>();

		for (CustomListItem myDeal : getShoppingListCustomItems()) {
			list.add(myDeal.getDeal().getItem());
		}

		return list;
	}
	
	@Override
	public List<CustomListItem> getShoppingListCustomItems() {
		List<CustomListItem> list = new ArrayList<CustomListItem>();

		for (MyDeal myDeal : dao.getList()) {
			// Custom items are recognised by the reserved deal id and then cast. Any row carrying
			// that id must be a CustomListItem, or the cast throws ClassCastException.
			if (myDeal.getDealId() == CustomListItem.CUSTOM_MY_DEAL_DEAL_ID) {
				CustomListItem custom = (CustomListItem) myDeal;
				list.add(custom);
			}
		}
		
		return list;
	}
	
	public List<MyDeal> getAllShoppingListItems() {
		return dao.getList();
	}

	public void save(MyDeal deal) {
		dao.save(MyDeal.class, deal);
		setDirtyGlobalSyncState();
	}

	public void save(List<MyDeal> items) {
		dao.save(MyDeal.class, items);
		setDirtyGlobalSyncState();
	}

	@Override
	protected List<MyDeal> getLocalItems() {
		// This is the sync base class's view of local items: deal rows only, unsorted.
		return getShoppingListDealItems(false);
	}

	/**
	 * Collects remote versions by object id, then re-checks each item from getNonSyncedItems. An
	 * item counts as synced only when the remote version equals its local sync version. Example:
	 * local version 3 with remote 3 is marked synced, while remote 2 or no remote entry leaves it
	 * unsynced. Each item is saved straight through the DAO rather than save(), so the state is
	 * marked dirty only for items still unsynced.
	 */
	public void updateRemoteSyncStatus(Long globalSyncState, List<RemotePreference> remotePreferences) {
		List<MyDeal> unsyncedItems = getNonSyncedItems();

		Map<String, Long> remoteStatus = new HashMap<String, Long>();
		for (RemotePreference preference : remotePreferences) {
			remoteStatus.put(preference.getObjectId(), preference.getVersion());
		}

		for (MyDeal myDeal : unsyncedItems) {
			Long version = remoteStatus.get(myDeal.getStringUniqueIdentifier());
			boolean synced = version != null && myDeal.getSyncVersion() == version.longValue();

			myDeal.setSynced(synced);
			dao.save(MyDeal.class, myDeal);

			if (!synced) {
				setDirtyGlobalSyncState();
			}

		}
	}

	@Override
	public void migrateCustomDealItems() {
		// Each CustomMyDeal row is re-added as a CustomListItem carrying the same item text. The
		// old rows are collected and deleted only after the loop over dao.getList() ends, and the
		// flag is written last, after the deletions.
		boolean migrated = dataStore.getBooleanValue("migrated_custom_items");
		if (!migrated) {
			List<MyDeal> deletedItems = new ArrayList<MyDeal>();
			for (MyDeal deal : dao.getList()) {
				if (CustomMyDeal.class.isInstance(deal)) {
					//migrate the items
					addCustomItem(deal.getDeal().getItem());
					deletedItems.add(deal);
				}
			}
			//remove them and set that we've done the migration so this is a one time thing
			for(MyDeal deal : deletedItems) {
				removeMyDeal(deal.getId());
			}
			dataStore.setBooleanValue("migrated_custom_items", true);
		}

	}

	@Override
	public List<CustomListItem> getNonSyncedCustomItems() {
		List<CustomListItem> unsyncedItems = new ArrayList<CustomListItem>();
		List<CustomListItem> items = getShoppingListCustomItems();
		for (CustomListItem item : items) {
			if (!item.isSynced()) {
				unsyncedItems.add(item);
			}
		}
		return unsyncedItems;
	}
	
	@Override
	public List<MyDeal> getNonSyncedDealItems() {
		List<MyDeal> unsyncedItems = new ArrayList<MyDeal>();
		List<MyDeal> items = getShoppingListDealItems(false);
		for (MyDeal item : items) {
			if (!item.isSynced()) {
				unsyncedItems.add(item);
			}
		}
		return unsyncedItems;
	}

	@Override
	public List<CustomListItem> getCustomsItemsToRemove(Set<String> preferences) {
		List<CustomListItem> customItemsToRemove = new ArrayList<CustomListItem>();
		List<CustomListItem> myCustomItems = getShoppingListCustomItems();
		for (CustomListItem item : myCustomItems) {
			if (!preferences.contains(item.getStringUniqueIdentifier())) {
				customItemsToRemove.add(item);
			}
		}
		return customItemsToRemove;
	}
	
	@Override
	public List<String> getRemoteCustomItemsToAdd(Set<String> preferences) {
		List<String> myCustomItems = getIdentifiersForShoppingListCustomItems();
		
		List<String> customItemsToAdd = new ArrayList<String>();
		for (String item : preferences) {
			if (!myCustomItems.contains(item)) {
				customItemsToAdd.add(item);
			}
		}
		return customItemsToAdd;
	}

	public int getShoppingListSize() {
		// The count comes straight from the DAO, not from the filtered deal list, so the custom
		// check in getShoppingListDealItems does not limit it.
		return dao.getCount();
	}
	
	@Override
	public void clearExpiredItems() {
		// Checks only deal rows. Each expired one is removed by row id and bumps the expired-items
		// counter in DataStore once.
		List<MyDeal> myDeals = getShoppingListDealItems(false);
		for (MyDeal deal : myDeals) {
			if (deal.isExpired()) {
				removeMyDeal(deal.getId());
				dataStore.incrementCountExpiredItemsRemoved();
			}
		}
	}
}
