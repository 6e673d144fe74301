/*
 * Data access for ApiCacheItem rows, using the generic Dao with no additions.
 */
package com.dravoria.android.grocery.api.cache.persistence;

import com.dravoria.android.grocery.api.cache.ApiCacheItem;
import com.dravoria.android.grocery.base.persistence.database.Dao;

public class CacheItemDao extends Dao<ApiCacheItem> {

}
