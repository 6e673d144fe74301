/*
 * Builds a version-1 database file by hand (three tables, one row in each), lets
 * DatabaseManager.initializeDatabase open it, and then checks three things: the stored version
 * became 4, each old row can still be counted by its own column, and the three entity types added
 * later can be saved and found by the columns they filter on.
 */
package com.dravoria.android.grocery.base.persistence.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dravoria.android.grocery.api.cache.ApiCacheItem;
import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.preferences.favorites.UserFavoritePreference;
import com.dravoria.android.grocery.preferences.notification.NotificationItem;
import com.dravoria.android.grocery.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;

/**
 * An install left at database version 1 (Store, MyDeal, NotificationItem only) is upgraded to
 * version 4 by the upgrade tasks, keeping its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private static final String DATABASE_NAME = "savingsgrocery.db";

    @Test
    public void versionOneDatabaseGetsTheLaterTablesAndKeepsItsRows() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager dbManager = RoboGuice.getOrCreateBaseApplicationInjector(app).getInstance(DatabaseManager.class);

        // Deleting first means openOrCreateDatabase starts from an empty file, so no table made by
        // an earlier test or by the injector is present when the version-1 schema is written.
        app.deleteDatabase(DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DATABASE_NAME), null);
        old.execSQL("CREATE TABLE Store (id INTEGER PRIMARY KEY AUTOINCREMENT, chainRegionId INTEGER, blob BLOB)");
        old.execSQL("CREATE TABLE MyDeal (id INTEGER PRIMARY KEY AUTOINCREMENT, dealId INTEGER, blob BLOB)");
        old.execSQL("CREATE TABLE NotificationItem (id INTEGER PRIMARY KEY AUTOINCREMENT, isSubscribed NUMERIC, type TEXT, blob BLOB)");
        old.execSQL("INSERT INTO Store (chainRegionId) VALUES (?)", new Object[]{101});
        old.execSQL("INSERT INTO MyDeal (dealId) VALUES (?)", new Object[]{5001});
        old.execSQL("INSERT INTO NotificationItem (isSubscribed, type) VALUES (?, ?)", new Object[]{1, "Store"});
        // The version is stored as the file's user_version; a newly created file would otherwise
        // report 0, not 1.
        old.setVersion(1);
        old.close();

        // This call runs against the hand-made file, so whatever tables and version it leaves come
        // from upgrading version 1.
        dbManager.initializeDatabase(app);

        // The file is opened read-only just long enough to read the version, then closed again
        // before the DatabaseManager queries below.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(app.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(4, upgraded.getVersion());
        upgraded.close();

        // Each count uses a where clause on the inserted value (chainRegionId 101, dealId 5001,
        // type 'Store'), so it is 1 only if that exact row survived the upgrade.
        assertEquals(1, dbManager.getCount(Store.class, "chainRegionId = 101"));
        assertEquals(1, dbManager.getCount(MyDeal.class, "dealId = 5001"));
        assertEquals(1, dbManager.getCount(NotificationItem.class, "type = 'Store'"));

        // The new tables take their entities with the columns they filter on.
        Category category = new Category();
        category.setCategoryId(2);
        dbManager.save(category);
        // The URL is stored already percent-encoded, and the query on the count below matches that
        // same encoded text; no creationTime is passed, so the "creationTime > 0" there checks
        // that saving sets it.
        dbManager.save(new ApiCacheItem("http%3A%2F%2Fhost%2Fv1%2Fcategories", "[]"));
        dbManager.save(new UserFavoritePreference(7));
        assertEquals(1, dbManager.getCount(Category.class, "categoryId = 2"));
        assertEquals(1, dbManager.getCount(ApiCacheItem.class, "url = 'http%3A%2F%2Fhost%2Fv1%2Fcategories' AND creationTime > 0"));
        assertEquals(1, dbManager.getCount(UserFavoritePreference.class, "favoriteId = 7"));
    }
}
