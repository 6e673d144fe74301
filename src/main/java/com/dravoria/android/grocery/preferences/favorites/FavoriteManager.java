/*
 * Declares the favorites contract: catalog lookup, the user's saved favorite ids with add, remove
 * and membership checks, migration from the older data store, and inherited sync operations.
 */
package com.dravoria.android.grocery.preferences.favorites;

import com.dravoria.android.grocery.base.manager.SyncableEntityManager;

import java.util.List;

public interface FavoriteManager extends SyncableEntityManager<UserFavoritePreference> {
    List<Favorite> getAllFavorites();

    List<Long> getUserFavoriteIds();

    void addFavorite(long id);

    void removeFavorite(long id);

    boolean isUserFavorite(long id);

    boolean hasFavorites();

    void migrateFavoritesFromDatastore();
}
