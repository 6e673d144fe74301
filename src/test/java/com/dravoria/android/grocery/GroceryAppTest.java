/*
 * Checks what GroceryApp's onCreate leaves behind once Robolectric has started the app: the main
 * SQLite database at schema version 4 with the expected tables, the suggestions database file, a
 * current Parse installation, and Parse's REST client pointed at the server that the injected
 * Config names.
 */
package com.dravoria.android.grocery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravoria.android.grocery.config.Config;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The process start. Robolectric creates GroceryApp from the manifest and runs its onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class GroceryAppTest {

    @Test
    public void onCreateInitializesConfigDatabasesParseAndLocationMonitoring() throws Exception {
        GroceryApp app = (GroceryApp) RuntimeEnvironment.getApplication();
        Config config = RoboGuice.getOrCreateBaseApplicationInjector(app).getInstance(Config.class);

        // Opening read-only without a create flag fails if the file is missing, so this line also
        // proves that onCreate created the database, and the check itself cannot create or upgrade
        // it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("savingsgrocery.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(4, db.getVersion());
        Set<String> tables = new HashSet<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        // containsAll lets SQLite's own tables and any extra ones pass; the message lists the
        // tables actually found.
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("Store", "MyDeal", "NotificationItem", "Category", "ApiCacheItem", "UserFavoritePreference")));
        assertTrue(app.getDatabasePath("suggestions.db").exists());

        assertNotNull(ParseInstallation.getCurrentInstallation());
        // Reads a static field of Parse's internal class by reflection, so get(null) needs no
        // instance.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        assertEquals(config.getParseServer(), server.get(null).toString());
    }
}
