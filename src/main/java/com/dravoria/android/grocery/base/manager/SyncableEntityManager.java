/*
 * Contract for reconciling locally stored syncable entities with server identifier sets. It finds
 * local items to remove, remote ids to add and items not yet synced, and it marks the sync state.
 */
package com.dravoria.android.grocery.base.manager;

import com.dravoria.android.grocery.base.model.SyncablePersistentEntity;
import com.dravoria.android.grocery.sync.RemotePreference;

import java.util.List;
import java.util.Set;

public interface SyncableEntityManager<T extends SyncablePersistentEntity> {


	public List<T> getLocalItemsToRemoveLong(Set<Long> remotePreferenceIds);
	
	public List<Long> getRemoteItemsToAddLong(Set<Long> remotePreferenceIds);
	
	public List<T> getNonSyncedItems();
	
	public void updateRemoteSyncStatus(Long serverVersion, List<RemotePreference> syncList);
	
	public void setDirtyGlobalSyncState();
}
