package com.dravoria.android.grocery.base.manager;

import com.google.inject.Inject;
import com.dravoria.android.grocery.base.model.SyncablePersistentEntity;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reconciles local entities with remote ids, matched by getUniqueIdentifier.
 */
public abstract class AbstractSyncableEntityManager<T extends SyncablePersistentEntity> implements SyncableEntityManager<T> {

	@Inject
	private DataStore dataStore;
	

	@Override
	public List<T> getLocalItemsToRemoveLong(Set<Long> remotePreferenceIds) {
		List<T> itemsToRemove = new ArrayList<T>();
		for (T item : getLocalItems()) {
			// An empty remote set marks every local item for removal.
			if (!remotePreferenceIds.contains(item.getUniqueIdentifier())) {
				itemsToRemove.add(item);
			}
		}
		return itemsToRemove;
	}

	@Override
	public List<Long> getRemoteItemsToAddLong(Set<Long> remotePreferenceIds) {
		// List.contains is linear, so this is local count times remote count comparisons.
		List<Long> localPreferenceIds = new ArrayList<Long>();
		for (T item : getLocalItems()) {
			localPreferenceIds.add(item.getUniqueIdentifier());
		}
		
		List<Long> preferencesToAdd = new ArrayList<Long>();
		for (Long remotePrefId : remotePreferenceIds) {
			// Remote ids with no local item are returned. Duplicates cannot occur because the
			// input is a Set.
			if (!localPreferenceIds.contains(remotePrefId)) {
				preferencesToAdd.add(remotePrefId);
			}
		}
		return preferencesToAdd;
	}

	@Override
	public List<T> getNonSyncedItems() {
		List<T> itemsToSync = new ArrayList<T>();
		for (T item : getLocalItems()) {
			if (!item.isSynced()) {
				itemsToSync.add(item);
			}
		}
		return itemsToSync;
	}
	

	/**
	 * Called once by each diff method, so every diff re-reads the local items.
	 */
	protected abstract List<T> getLocalItems();
	
	/**
	 * Sets the global sync state to dirty.<br> 
	 * This is valid for entities that do not get updated as a unit in a single call<br>
	 * (e.g. methods that do not match PUT paradigm)
	 */
	@Override
	public void setDirtyGlobalSyncState() {
		// Status is set to false first, then the version is bumped so it no longer matches the
		// server's.
		dataStore.setGlobalSyncStatus(false);
		
		// Increment sync version so that it does not match what is on the server
		dataStore.incrementGlobalSyncVersion();
	}
	

	
}
