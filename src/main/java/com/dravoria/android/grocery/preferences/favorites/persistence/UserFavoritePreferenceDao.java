/*
 * A DAO typed to UserFavoritePreference rows, inheriting its queries, saves and removals from the
 * generic Dao.
 */
package com.dravoria.android.grocery.preferences.favorites.persistence;

import com.dravoria.android.grocery.base.persistence.database.Dao;
import com.dravoria.android.grocery.preferences.favorites.UserFavoritePreference;

public class UserFavoritePreferenceDao extends Dao<UserFavoritePreference> {
    
}
