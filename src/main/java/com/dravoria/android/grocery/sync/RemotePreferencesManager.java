/*
 * Declares the sync contract: starting and stopping a periodic session, running a sync, and, for
 * each preference kind, fetching remote records, applying them locally and collecting local
 * unsynced changes. The global record's id lists feed the per-kind fetch methods.
 */
package com.dravoria.android.grocery.sync;

import java.util.List;
import java.util.Set;

public interface RemotePreferencesManager
{
	void startSyncSession();
	void endSyncSession();
	/**
	 * The default implementation returns whether a sync actually ran; fullSync also applies remote
	 * state before uploading.
	 */
	boolean sync(boolean fullSync);
	void updateLocalWithRemotePreferences(String userId);
	void updateRemoteWithLocalPreferenceChanges(String userId);
	
	GlobalRemotePreference fetchGlobalPreferences(String userId);
	RemotePreference getLocalGlobalPreferenceUpdates(String userId);
	
	List<ChainRegionRemotePreference> fetchChainRegionPreferences(String userId, List<Long> chainRegionIds);
	void updateLocalChainRegionsFromRemote(List<ChainRegionRemotePreference> preferences);
	List<RemotePreference> getLocalChainRegionUpdates(String userId);
	
	void updateLocalFavoritesFromRemote(Set<Long> remoteFavoriteIds);

	List<ShoppingListDealItemRemotePreference> fetchShoppingListPreferences(String userId, List<Long> objectIds);
	void updateLocalShoppingListItemFromRemote(List<ShoppingListDealItemRemotePreference> preferences);
	List<RemotePreference> getLocalShoppingListDealItemUpdates(String userId);
	
	List<ShoppingListCustomItemRemotePreference> fetchShoppingListCustomItemPreferences(String userId, List<String> objectIds);
	void updateLocalShoppingListCustomItemFromRemote(List<ShoppingListCustomItemRemotePreference> preferences);
	List<RemotePreference> getLocalShoppingListCustomItemUpdates(String userId);
}
