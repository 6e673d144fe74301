/*
 * Upgrade step that supplies the SQL to create the ApiCacheItem table. getSql hands the entity
 * class to the DatabaseManager kept by the base class, and that manager builds the statement text.
 */
package com.dravoria.android.grocery.base.persistence.database.upgrade;

import com.dravoria.android.grocery.api.cache.ApiCacheItem;
import com.dravoria.android.grocery.base.persistence.database.AbstractUpgradeTask;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;

public class UpgradeTask_003 extends AbstractUpgradeTask {

    public UpgradeTask_003(DatabaseManager dbManager) {
        super(dbManager);
    }

    public String getSql() {
        return databaseManager.getCreateTableStatement(ApiCacheItem.class);
    }

}
