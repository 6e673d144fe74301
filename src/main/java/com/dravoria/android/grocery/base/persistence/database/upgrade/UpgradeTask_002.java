/*
 * Upgrade step that supplies the SQL to create the Category table. getSql hands the entity class
 * to the DatabaseManager kept by the base class, and that manager builds the statement text.
 */
package com.dravoria.android.grocery.base.persistence.database.upgrade;

import com.dravoria.android.grocery.base.persistence.database.AbstractUpgradeTask;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;
import com.dravoria.android.grocery.category.Category;

public class UpgradeTask_002 extends AbstractUpgradeTask {

    public UpgradeTask_002(DatabaseManager dbManager) {
        super(dbManager);
    }

    public String getSql() {
        return databaseManager.getCreateTableStatement(Category.class);
    }
}
