/*
 * A syncable persisted record that holds one favorite id, which also serves as its sync identity.
 */
package com.dravoria.android.grocery.preferences.favorites;

import com.dravoria.android.grocery.base.model.SyncablePersistentEntity;
import com.dravoria.android.grocery.base.persistence.database.Column;

public class UserFavoritePreference extends SyncablePersistentEntity {
    private static final long serialVersionUID = 89045734095734L;

    @Column
    private long favoriteId;

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public UserFavoritePreference(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    /**
     * Both identifiers derive from favoriteId, so favorite 42 is identified as 42L and as the
     * string "42"; two rows for the same favorite share one identity.
     */
    @Override
    public Long getUniqueIdentifier() {
        return favoriteId;
    }

    @Override
    public String getStringUniqueIdentifier() {
        return "" + favoriteId;
    }
}
