/*
 * Base for a single database upgrade step: a subclass supplies one SQL statement and execute runs
 * it on the given database, skipping null or empty SQL. databaseManager is kept for subclasses to
 * use.
 */
package com.dravoria.android.grocery.base.persistence.database;

import android.database.sqlite.SQLiteDatabase;

import com.dravoria.android.grocery.base.util.StringUtil;

public abstract class AbstractUpgradeTask
{
    protected DatabaseManager databaseManager;

    protected AbstractUpgradeTask(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    public void execute(SQLiteDatabase db)
    {
        final String sql = getSql();
        if (!StringUtil.isNullOrEmpty(sql))
        {
            // getSql is called a second time here, so a subclass must return the same statement on
            // every call.
            db.execSQL(getSql());
        }
    }

// ----- Abstract methods

    public abstract String getSql();
}
