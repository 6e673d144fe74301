/*
 * Keeps the user's favorite ids as UserFavoritePreference rows through the DAO, and fetches the
 * full favorite catalog from the API. Every read of the user's ids reloads all rows and collapses
 * duplicates. Add, remove and the legacy migration all build on that membership check, so these
 * calls never store an id twice. Add and remove call setDirtyGlobalSyncState after writing, while
 * updateRemoteSyncStatus marks pending rows as synced.
 */
package com.dravoria.android.grocery.preferences.favorites;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.GroceryApiService;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.manager.AbstractSyncableEntityManager;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.preferences.favorites.persistence.UserFavoritePreferenceDao;
import com.dravoria.android.grocery.sync.RemotePreference;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class DefaultFavoriteManager extends AbstractSyncableEntityManager<UserFavoritePreference> implements FavoriteManager {
    @Inject
    private UserFavoritePreferenceDao dao;
    @Inject
    private GroceryApiService api;
    @Inject
    private DataStore dataStore;
    @Inject
    private Logger log;

    @Override
    public List<Favorite> getAllFavorites() {
        return api.getFavorites();
    }

    /**
     * Walks all rows in DAO order and keeps the first occurrence of each id, so rows 5, 9, 5 give
     * [5, 9]; the contains check makes this quadratic in the row count.
     */
    @Override
    public List<Long> getUserFavoriteIds() {
        List<Long> favoriteIds = new ArrayList<Long>();
        for (UserFavoritePreference preference : dao.getList()) {
            if (!favoriteIds.contains(preference.getFavoriteId())) {
                favoriteIds.add(preference.getFavoriteId());
            }
        }
        return favoriteIds;
    }


    /**
     * Skipping an id that is already present makes adding idempotent, which lets a migration run
     * again without creating duplicate rows.
     */
    @Override
    public void addFavorite(long id) {
        if (!isUserFavorite(id)) {
            dao.save(new UserFavoritePreference(id));
            setDirtyGlobalSyncState();
        }
    }

    @Override
    public void removeFavorite(long id) {
        if (isUserFavorite(id)) {
            // The filter matches on favoriteId, so every row holding this id is deleted, not just
            // one.
            dao.remove("favoriteId=" + id);
            setDirtyGlobalSyncState();
        }
    }


    /**
     * Reloads and dedupes every row on each call, so repeated checks in a loop each hit the DAO.
     */
    @Override
    public boolean isUserFavorite(long id) {
        return getUserFavoriteIds().contains(id);
    }

    @Override
    public boolean hasFavorites() {
        return !getUserFavoriteIds().isEmpty();
    }

    @Override
    public void migrateFavoritesFromDatastore() {
        // The old list is cleared only after every id was added; if any step throws, the catch
        // logs it and the old list stays in place, and a later run skips ids already added.
        try {
            List<Long> oldFavorites = dataStore.getUserFavorites();
            for (Long oldFavoriteId : oldFavorites) {
                addFavorite(oldFavoriteId);
            }
            dataStore.setUserFavorites(new ArrayList<Long>());
        } catch (Exception e) {
            log.e(getClass(), "Cannot Migrate Favorites", e);
        }
    }

    @Override
    protected List<UserFavoritePreference> getLocalItems() {
        return dao.getList();
    }

    /**
     * Ignores both arguments and marks every non-synced favorite as synced, saving each through
     * the DAO directly so the global sync state is not set dirty again.
     */
    @Override
    public void updateRemoteSyncStatus(Long updateTime, List<RemotePreference> remotePreferences) {
        List<UserFavoritePreference> favoritePreferences = getNonSyncedItems();
        for (UserFavoritePreference pref : favoritePreferences) {
            pref.setSynced(true);
            dao.save(pref);
        }
    }

}
