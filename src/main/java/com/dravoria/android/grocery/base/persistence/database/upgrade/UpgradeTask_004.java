/*
 * Upgrade step that supplies the SQL to create the UserFavoritePreference table. getSql hands the
 * entity class to the DatabaseManager kept by the base class, and that manager builds the
 * statement text.
 */
package com.dravoria.android.grocery.base.persistence.database.upgrade;

import com.dravoria.android.grocery.base.persistence.database.AbstractUpgradeTask;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;
import com.dravoria.android.grocery.preferences.favorites.UserFavoritePreference;

public class UpgradeTask_004 extends AbstractUpgradeTask {

    public UpgradeTask_004(DatabaseManager dbManager) {
        super(dbManager);
    }

    public String getSql() {
        return databaseManager.getCreateTableStatement(UserFavoritePreference.class);
    }
}
