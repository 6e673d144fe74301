/*
 * Keeps a user's preferences in step between local managers and a remote API: chosen chain
 * regions, favorites, shopping-list deal items and custom items. For upload, the code gathers
 * unsynced local records plus one global record that lists every current id, sends them in one
 * call, and then posts sync-status updates to the main thread. For download, it fetches the global
 * record and uses its id lists to fetch per-item records. It then reconciles each local collection
 * by removing what is missing, adding what is new and copying flags. A scheduler field and the
 * data store's sync version, state and last-update time are shared across calls.
 */
package com.dravoria.android.grocery.sync;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.deal.CustomListItem;
import com.dravoria.android.grocery.deal.Deal;
import com.dravoria.android.grocery.deal.DealManager;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.preferences.favorites.FavoriteManager;
import com.dravoria.android.grocery.preferences.favorites.UserFavoritePreference;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Singleton
public class DefaultRemotePreferencesManager implements RemotePreferencesManager
{
	@Inject private GroceryApiService apiService;
	@Inject private UserManager userManager;
	@Inject private StoreManager storeManager;
	@Inject private FavoriteManager favoriteManager;
	@Inject private MyDealManager myDealManager;
	@Inject private DealManager dealManager;
	@Inject private Logger log;
	@Inject private DataStore dataStore;
	
	/**
	 * Null while no session runs. startSyncSession creates it and endSyncSession shuts it down and
	 * nulls it, so the null check stops a second scheduler being created.
	 */
	private ScheduledExecutorService scheduler;
	
	@Override
	public void startSyncSession()
	{
		if (userManager.isLoggedIn()&& 
				scheduler == null)
		{	
			log.debugWithConsole(getClass(), "Starting Sync Task Scheduler");
			
			scheduler = Executors.newSingleThreadScheduledExecutor();
			// Runs at once, then every 2 seconds on one thread. At a fixed rate, a tick that runs
			// long makes the next one start late instead of overlapping it.
			scheduler.scheduleAtFixedRate(new Runnable()
			{
				@Override
				public void run()
				{
					Thread.currentThread().setName("Remote Preferences Update Thread");
					// A tick that throws would cancel every later tick, so its failure is only logged.
					try {
						updateRemoteWithLocalPreferenceChanges(userManager.getUser().getUserId());
					} catch (Exception e) {
						log.e(DefaultRemotePreferencesManager.class, "Error uploading local preference changes", e);
					}
				}
			},0, 2, TimeUnit.SECONDS);	
		}
	}
	
	@Override
	public void endSyncSession()
	{
		// shutdown lets a tick already running finish but starts no new ones. Nulling the field
		// lets a later startSyncSession build a fresh scheduler.
		if  (scheduler != null &&
			!scheduler.isShutdown())
		{
			log.debugWithConsole(getClass(), "Stopping Sync Task Scheduler");
			scheduler.shutdown();
			scheduler = null;
		}	
	}
	
	@Override
	public boolean sync(boolean fullSync) 
	{
		// Stays false when the user is logged out or the server reports nothing newer than the
		// stored last-update time.
		boolean syncComplete = false;
		
		if (userManager.isLoggedIn())
		{
			String userId = userManager.getUser().getUserId();
						
			if (apiService.isUpdateNeeded(userId,dataStore.getLastUpdateTime()))
			{
				// Remote state is applied locally before local unsynced changes are uploaded.
				if (fullSync)
					updateLocalWithRemotePreferences(userId);
				
				updateRemoteWithLocalPreferenceChanges(userId);
				syncComplete = true;
			}
		}
		
		return syncComplete;
	}
	
	public void updateLocalWithRemotePreferences(String userId)
	{
		GlobalRemotePreference globalRemotePreference = fetchGlobalPreferences(userId);
		
		// With no global record on the server, nothing local is changed.
		if (globalRemotePreference != null)
		{
			// Chain regions are reconciled before deal items. Deal items whose store is not
			// returned by getSavedStore are skipped, so stores added here can then be found.
			// Favorites need no per-item fetch because the global record's ids are enough.
			List<ChainRegionRemotePreference> chainRegionRemotePreferences = fetchChainRegionPreferences(userId, globalRemotePreference.getChainRegionIds());
			updateLocalChainRegionsFromRemote(chainRegionRemotePreferences);
			
			Set<Long> remoteFavoriteIds = new HashSet<>(globalRemotePreference.getFavoriteIds());
			updateLocalFavoritesFromRemote(remoteFavoriteIds);
			
			List<ShoppingListDealItemRemotePreference> shoppingListDealItemRemotePreferences = fetchShoppingListPreferences(userId, globalRemotePreference.getShoppingListDealIds());
			updateLocalShoppingListItemFromRemote(shoppingListDealItemRemotePreferences);
		
			List<ShoppingListCustomItemRemotePreference> shoppingListCustomItemRemotePreferences = fetchShoppingListCustomItemPreferences(userId, globalRemotePreference.getShoppingListCustomIds());
			updateLocalShoppingListCustomItemFromRemote(shoppingListCustomItemRemotePreferences);
		}
	}
	
	public void updateRemoteWithLocalPreferenceChanges(String userId)
	{
		// The upload runs only while the global sync state is false. It is set back to true after
		// an upload during which the sync version did not move.
		if (!dataStore.getGlobalSyncState())
		{
			final List<RemotePreference> chainRegionRemotePreferences;
			final List<RemotePreference> shoppingListDealItemRemotePreferences;
			final List<RemotePreference> shoppingListCustomItemRemotePreferences;
			List<RemotePreference> preferences =  new ArrayList<RemotePreference>();
			
			// Snapshot for the check after upload. For example, if the version is 5 here and a
			// local edit during upload bumps it to 6, the state stays unsynced and the next tick
			// uploads again.
			final long startVersion = dataStore.getGlobalSyncVersion();
			log.debugWithConsole(getClass(),"Uploading Local Changes to Remote Starting: in thread " + Thread.currentThread().getName());
			
			chainRegionRemotePreferences = getLocalChainRegionUpdates(userId);
			shoppingListDealItemRemotePreferences = getLocalShoppingListDealItemUpdates(userId);
			shoppingListCustomItemRemotePreferences = getLocalShoppingListCustomItemUpdates(userId);
			
			preferences.addAll(chainRegionRemotePreferences);
			preferences.addAll(shoppingListDealItemRemotePreferences);
			preferences.addAll(shoppingListCustomItemRemotePreferences);
			// The global record is always sent, even when every per-item list is empty, and it
			// carries full id lists rather than only changes.
			preferences.add(getLocalGlobalPreferenceUpdates(userId));
	
			// The returned time becomes the new last-update time that sync later compares against.
			final long lastUpdateTime = apiService.saveRemotePreferenceForUser(preferences);
			
			log.debugWithConsole(getClass(),"Remote Preferences updated at " + lastUpdateTime);
			
			// Status updates run on the main thread, and this method returns without waiting for
			// them.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					log.debugWithConsole(DefaultRemotePreferencesManager.class, "Updating statuses in thread " + Thread.currentThread().getName());
					log.debugWithConsole(DefaultRemotePreferencesManager.class, "Updating sync status for Chain Regions");
					storeManager.updateRemoteSyncStatus(lastUpdateTime, chainRegionRemotePreferences);
					
					log.debugWithConsole(DefaultRemotePreferencesManager.class, "Updating Sync status for Shopping List Deal Items");
					myDealManager.updateRemoteSyncStatus(lastUpdateTime, shoppingListDealItemRemotePreferences);
					
					log.debugWithConsole(DefaultRemotePreferencesManager.class, "Updating Sync status for Shopping List Custom Items");
					myDealManager.updateRemoteSyncStatus(lastUpdateTime, shoppingListCustomItemRemotePreferences);
					
					log.debugWithConsole(DefaultRemotePreferencesManager.class, "Updating Sync status for Favorites");
					// Favorites travel only as ids inside the global record, so no per-item list
					// is passed.
					favoriteManager.updateRemoteSyncStatus(lastUpdateTime, null);
					
					log.debugWithConsole(DefaultRemotePreferencesManager.class, "Updating Global Sync Status");
					dataStore.setLastUpdateTime(lastUpdateTime);
					// Only mark as synced if no local change happened while uploading
					dataStore.setGlobalSyncStatus(startVersion == dataStore.getGlobalSyncVersion());
					
					log.debugWithConsole(DefaultRemotePreferencesManager.class, "Uploading Local Changes to Remote Finished");
				}
			});
		}
	}
	
	@Override
	public GlobalRemotePreference fetchGlobalPreferences(String userId)
	{
		List<String> objectIds = new ArrayList<String>();
		// Each user has one global record with object id "1". An empty result yields null.
		objectIds.add("1");
		List<RemotePreference> remotePreferenceList = apiService.getRemotePreferencesForUser(userId, "GlobalPreferences", 
																							objectIds);
		return !remotePreferenceList.isEmpty()? new GlobalRemotePreference(remotePreferenceList.get(0)) : null;
	}
	
	@Override
	public RemotePreference getLocalGlobalPreferenceUpdates(String userId)
	{		
		log.debugWithConsole(getClass(), "Getting Global Preferences Changes for Remote");
		GlobalRemotePreference preference = new GlobalRemotePreference(userId);
		
		preference.setChainRegioIds(userManager.getMyStoresIDs());
		preference.setFavoriteIds(favoriteManager.getUserFavoriteIds());
		preference.setShoppingListDealIds(myDealManager.getDealIdsInShoppingListDealItems());
		preference.setShoppingListCustomIds(myDealManager.getIdentifiersForShoppingListCustomItems());
		
		return preference;
	}
	
	@Override
	public List<ChainRegionRemotePreference> fetchChainRegionPreferences(String userId, List<Long> chainRegionIds)
	{
		List<String> objectIds = new ArrayList<String>();
	
		// Ids become decimal strings, matching the object ids set by ChainRegionRemotePreference.
		// An empty list skips the API call and returns an empty list.
		for (Long chainRegionId : chainRegionIds)
		{
			objectIds.add("" + chainRegionId);
		}
		
		List<ChainRegionRemotePreference> chainRegionRemotePreferences = new ArrayList<ChainRegionRemotePreference>();
		
		if (!objectIds.isEmpty())
		{
			List<RemotePreference> remotePreferenceList = apiService.getRemotePreferencesForUser(userId, "ChainRegionPreference", 
																							objectIds);
			for (RemotePreference pref: remotePreferenceList)
			{
				chainRegionRemotePreferences.add(new ChainRegionRemotePreference(pref));
			}
		}
		
		return chainRegionRemotePreferences;
	}
	
	@Override
	public void updateLocalChainRegionsFromRemote(List<ChainRegionRemotePreference> preferences)
	{
		// Keyed by region id. If the same id appears twice, the last record wins.
		Map<Long, ChainRegionRemotePreference> preferenceMap = new HashMap<Long, ChainRegionRemotePreference>();
		
		for (ChainRegionRemotePreference preference: preferences)
		{
			preferenceMap.put(preference.getChainRegionId(), preference);
		}
		
		// Local stores whose region is not in the remote set are removed. Remote ids with no local
		// store are then looked up and added.
		List<Store> toRemove = storeManager.getLocalItemsToRemoveLong(preferenceMap.keySet());

		for (Store store : toRemove)
		{
			userManager.removeMyStore(store);
		}
		
		List<Long> toAdd = storeManager.getRemoteItemsToAddLong(preferenceMap.keySet());
		List<Store> storesToAdd = storeManager.lookupStoresById(toAdd);
		
		for (Store store : storesToAdd)
		{
			userManager.addMyStore(store);
		}
		
		List<Store> stores = userManager.getMyStores();
		
		for (Store store : stores)
		{
			// This assumes each store returned by getMyStores has an entry in preferenceMap after
			// the add and remove steps; otherwise get returns null.
			store.setSelected(preferenceMap.get(store.getChainRegionId()).isSelected());
		}
		
		// All stores are saved together after every selection flag is set.
		storeManager.save(stores);
	}
	
	@Override
	public List<RemotePreference> getLocalChainRegionUpdates(String userId) 
	{
		log.debugWithConsole(getClass(), "Getting Local Chain Regions Changes for Remote");
		List<RemotePreference> chainRegionRemotePreferences = new ArrayList<RemotePreference>();
		// Only stores not yet synced are sent as per-item records.
		List<Store> stores = storeManager.getNonSyncedItems();
		for (Store store: stores)
		{
			chainRegionRemotePreferences.add(new ChainRegionRemotePreference(userId, store));
		}
		
		return chainRegionRemotePreferences;
	}
	
	@Override
	public void updateLocalFavoritesFromRemote(Set<Long> remoteFavoriteIds)
	{
		// Favorites are reconciled on ids alone: local ids missing remotely are removed, and
		// remote ids missing locally are added.
		List<UserFavoritePreference> toRemove = favoriteManager.getLocalItemsToRemoveLong(remoteFavoriteIds);
		
		for (UserFavoritePreference preference : toRemove)
		{
			favoriteManager.removeFavorite(preference.getFavoriteId());
		}
		
		List<Long> toAdd = favoriteManager.getRemoteItemsToAddLong(remoteFavoriteIds);
		
		for (Long favoriteId : toAdd)
		{
			favoriteManager.addFavorite(favoriteId);
		}
	}
	
	@Override
	public List<ShoppingListDealItemRemotePreference> fetchShoppingListPreferences(String userId, List<Long> dealIds)
	{
		List<String> objectIds = new ArrayList<String>();
	
		for (Long dealId : dealIds)
		{
			objectIds.add("" + dealId);
		}
		
		List<ShoppingListDealItemRemotePreference> shoppingListDealItemRemotePreferences = new ArrayList<ShoppingListDealItemRemotePreference>();
		
		if (!objectIds.isEmpty())
		{
			List<RemotePreference> remotePreferenceList = apiService.getRemotePreferencesForUser(userId, "ShoppingListDealItemPreference", 
																							objectIds);
			for (RemotePreference pref: remotePreferenceList)
			{
				shoppingListDealItemRemotePreferences.add(new ShoppingListDealItemRemotePreference(pref));
			}
		}
		
		return shoppingListDealItemRemotePreferences;
	}

	@Override
	public void updateLocalShoppingListItemFromRemote(List<ShoppingListDealItemRemotePreference> preferences)
	{
		Map<Long, ShoppingListDealItemRemotePreference> preferenceMap = new HashMap<Long, ShoppingListDealItemRemotePreference>();
		
		for (ShoppingListDealItemRemotePreference preference: preferences)
		{
			preferenceMap.put(preference.getDealId(), preference);
		}
		
		List<MyDeal> toRemove = myDealManager.getLocalItemsToRemoveLong(preferenceMap.keySet());

		for (MyDeal item : toRemove)
		{
			userManager.removeFromShoppingList(item);
		}
		
		// Copying into a HashSet drops duplicate deal ids before the lookup.
		Set<Long> toAdd = new HashSet<Long>(myDealManager.getRemoteItemsToAddLong(preferenceMap.keySet()));
		
		List<Deal> deals = dealManager.getDealsById(new ArrayList<Long>(toAdd));
		List<MyDeal> myDealsToAdd = new ArrayList<MyDeal>();
		
		for (Deal deal : deals)
		{
			// Deals already on the list are skipped. New deals are saved only after the loop, so
			// this check sees the list as it was before the loop.
			if (!myDealManager.getDealIdsInShoppingListDealItems().contains(deal.getDealId()))
			{
				Store store = storeManager.getSavedStore(deal.getChainRegionId());
				StoreDealList dealList = storeManager.getStoreDealList(store, deal.getDealListId());
				
				// A deal is added only when its store is saved and its deal list exists and has
				// not expired; otherwise it is dropped without notice.
				if (store != null && dealList != null && !dealList.isExpired())
				{
					MyDeal myDeal = new MyDeal();
					myDeal.setDeal(deal);
					myDeal.setStoreDealList(dealList);
					myDeal.setStore(store);
					myDeal.setFavorite(false);
					myDealsToAdd.add(myDeal);
				}
			}
		}

		myDealManager.save(myDealsToAdd);
		List<MyDeal> shoppingList = userManager.getShoppingListDealItems();
		for (MyDeal deal : shoppingList)
		{
			// The strike-through flag is matched by unique identifier. This assumes every list
			// item now has a remote record.
			deal.setStrikeThrough(preferenceMap.get(deal.getUniqueIdentifier()).isStrickThrough());
		}

		myDealManager.save(shoppingList);
	}
	
	@Override
	public List<RemotePreference> getLocalShoppingListDealItemUpdates(String userId)
	{
		log.debugWithConsole(getClass(), "Getting Local Shopping Changes for Remote");
		List<RemotePreference> shoppingListRemotePreferences = new ArrayList<RemotePreference>();
		// Only deal items not yet synced are sent as per-item records.
		List<MyDeal> shoppingList  = myDealManager.getNonSyncedDealItems();
		
		for (MyDeal myDeal: shoppingList)
		{
			shoppingListRemotePreferences.add(new ShoppingListDealItemRemotePreference(userId, myDeal));
		}
		
		return shoppingListRemotePreferences;
	}
	
	@Override
	public List<ShoppingListCustomItemRemotePreference> fetchShoppingListCustomItemPreferences(String userId, List<String> objectIds)
	{
		List<ShoppingListCustomItemRemotePreference> shoppingListCustomItemRemotePreferences = new ArrayList<ShoppingListCustomItemRemotePreference>();
		
		if (!objectIds.isEmpty())
		{
			List<RemotePreference> remotePreferenceList = apiService.getRemotePreferencesForUser(userId, "ShoppingListCustomItemPreference", 
																							objectIds);
			for (RemotePreference pref: remotePreferenceList)
			{
				shoppingListCustomItemRemotePreferences.add(new ShoppingListCustomItemRemotePreference(pref));
			}
		}
		
		return shoppingListCustomItemRemotePreferences;
	}

	@Override
	public void updateLocalShoppingListCustomItemFromRemote(List<ShoppingListCustomItemRemotePreference> preferences)
	{
		Map<String, ShoppingListCustomItemRemotePreference> preferenceMap = new HashMap<String, ShoppingListCustomItemRemotePreference>();
		
		for (ShoppingListCustomItemRemotePreference preference: preferences)
		{
			// Custom items are keyed by their string object id, not by a numeric id.
			preferenceMap.put(preference.getObjectId(), preference);
		}
		
		List<CustomListItem> toRemove = myDealManager.getCustomsItemsToRemove(preferenceMap.keySet());

		for (MyDeal item : toRemove)
		{
			userManager.removeFromShoppingList(item);
		}
		
		Set<String> toAdd = new HashSet<String>(myDealManager.getRemoteCustomItemsToAdd(preferenceMap.keySet()));
		
		for (String id : toAdd)
		{
			// An id that is already on the list is not added a second time.
			if (!myDealManager.getIdentifiersForShoppingListCustomItems().contains(id))
			{
				// The new item takes the remote item text, and its identifier is set to the remote
				// object id so later syncs match it.
				CustomListItem item = new CustomListItem(preferenceMap.get(id).getItem());
				item.setIdentifier(preferenceMap.get(id).getObjectId());
				myDealManager.save(item);
			}
		}
		
		List<CustomListItem> customItemList = userManager.getShoppingCustomItemList();
		
		for (CustomListItem item : customItemList)
		{
			item.setStrikeThrough(preferenceMap.get(item.getStringUniqueIdentifier()).isStrickThrough());
			// Each item is saved on its own as soon as its flag is copied.
			myDealManager.save(item);
		}
	}

	@Override
	public List<RemotePreference> getLocalShoppingListCustomItemUpdates(String userId)
	{
		log.debugWithConsole(getClass(), "Getting Local Shopping Changes for Remote");
		List<RemotePreference> shoppingListRemotePreferences = new ArrayList<RemotePreference>();
		// Only custom items not yet synced are sent as per-item records.
		List<CustomListItem> shoppingList  = myDealManager.getNonSyncedCustomItems();
		
		for (CustomListItem item: shoppingList)
		{
			shoppingListRemotePreferences.add(new ShoppingListCustomItemRemotePreference(userId, item));
		}
		
		return shoppingListRemotePreferences;
	}
}
