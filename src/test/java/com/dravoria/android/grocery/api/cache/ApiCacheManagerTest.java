package com.dravoria.android.grocery.api.cache;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Injector;
import com.dravoria.android.grocery.api.cache.persistence.CacheItemDao;
import com.dravoria.android.grocery.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The API response cache: a stored response is found again by its URL while it is younger than
 * the TTL the lookup gives (in seconds, like the TTL constants), older entries are flushed, and a
 * cache switched off in Config neither stores nor returns anything.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCacheManagerTest {

    private static final String CATEGORIES = "http://127.0.0.1:8080/api/v1/categories";
    private static final String STORES = "http://127.0.0.1:8080/api/v1/chainRegions?id=101&id=201";

    private Injector injector;
    private ApiCacheManager cacheManager;
    private CacheItemDao dao;

    @Before
    public void setUp() {
        injector = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
        cacheManager = injector.getInstance(ApiCacheManager.class);
        dao = injector.getInstance(CacheItemDao.class);
    }

    @Test
    public void storedResponseIsFoundByUrlUntilOlderThanTheTtl() throws Exception {
        cacheManager.setItem(CATEGORIES, "[{\"id\":1}]");
        cacheManager.setItem(STORES, "[{\"id\":101}]");
        assertEquals("[{\"id\":101}]", cacheManager.getItem(STORES, ApiCacheManager.SHORT_TTL));
        assertNull(cacheManager.getItem(CATEGORIES + "?id=1", ApiCacheManager.SHORT_TTL));

        ageEntry(CATEGORIES, 20 * 60);
        assertEquals("[{\"id\":1}]", cacheManager.getItem(CATEGORIES, ApiCacheManager.SHORT_TTL));
        // A lookup with a shorter TTL flushes every entry older than it, whatever its URL.
        assertEquals("[{\"id\":101}]", cacheManager.getItem(STORES, ApiCacheManager.MICRO_TTL));
        assertNull(cacheManager.getItem(CATEGORIES, ApiCacheManager.SHORT_TTL));
        assertEquals(1, dao.getCount());
    }

    @Test
    public void disabledCacheNeitherStoresNorReturns() throws Exception {
        cacheManager.setItem(CATEGORIES, "[{\"id\":1}]");
        Config config = injector.getInstance(Config.class);
        Field enabled = Config.class.getDeclaredField("enableApiCache");
        enabled.setAccessible(true);
        enabled.setBoolean(config, false);

        cacheManager.setItem(STORES, "[{\"id\":101}]");
        assertEquals(1, dao.getCount());
        ageEntry(CATEGORIES, 20 * 60);
        assertNull(cacheManager.getItem(CATEGORIES, ApiCacheManager.MICRO_TTL));
        assertEquals(1, dao.getCount());
    }

    /** Moves the entry's creation time the given number of seconds into the past. */
    private void ageEntry(String url, long seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("savingsgrocery.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE ApiCacheItem SET creationTime = creationTime - ? WHERE url = ?",
                new Object[]{seconds * 1000, URLEncoder.encode(url, "UTF-8")});
        db.close();
    }
}
