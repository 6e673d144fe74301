/*
 * Upgrade task whose getSql returns an empty string instead of asking the database manager for a
 * create-table statement, as the other upgrade tasks do.
 */
package com.dravoria.android.grocery.base.persistence.database.upgrade;

import com.dravoria.android.grocery.base.persistence.database.AbstractUpgradeTask;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;

public class UpgradeTask_000 extends AbstractUpgradeTask {

    public UpgradeTask_000(DatabaseManager dbManager) {
        super(dbManager);

    }

    public String getSql() {
        return "";
    }

}
