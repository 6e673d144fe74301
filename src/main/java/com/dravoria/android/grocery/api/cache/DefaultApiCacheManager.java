/*
 * Stores API JSON responses in a database table through CacheItemDao, keyed by the URL-encoded
 * request URL. Each read first deletes rows older than the given TTL and then looks up the row, so
 * an expired entry is never returned. Reads and writes do nothing when the config disables the
 * cache. A lookup error wipes the whole cache.
 */
package com.dravoria.android.grocery.api.cache;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.cache.persistence.CacheItemDao;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

@Singleton
public class DefaultApiCacheManager implements ApiCacheManager {
	
	@Inject
	private Logger log;
	
	@Inject
	private Config config;
	
	@Inject
	private CacheItemDao dao;


	@Override
	public String getItem(String url, long ttl) {
		String returnValue = null;
		if (config.isEnableApiCache()) {
			try {
				flush(ttl);
				// The URL is encoded so that it matches the form setItem stores in the url column.
				ApiCacheItem apiCacheItem = dao.get("url = '" + URLEncoder.encode(url, "UTF-8") + "'" );
				if (apiCacheItem == null) {
					log.d(this.getClass(), "Item not found in cache:"+URLDecoder.decode(url, "UTF-8"));
				} else {
					log.d(this.getClass(), "Item found in cache: "+ apiCacheItem.toString());
					returnValue = apiCacheItem.getJsonResponse();
				}
			} 
			catch (Exception e) {
				log.e(this.getClass(), "Error getting from cache, flushing", e);
				// After a failure the whole cache is cleared and null is returned, the same as a
				// miss.
				flushAll();
			}
		}
		return returnValue;
	}
	
	@Override	
	public void clearItem(String url) {
		try {
			dao.remove("url = '" + URLEncoder.encode(url, "UTF-8") + "'" );
		} catch (UnsupportedEncodingException e) {
			log.e(this.getClass(), "Error removing from cache, flushing", e);
			flushAll();
		}
	}
	
	@Override
	public void setItem(String url, String jsonResponse){
		if (config.isEnableApiCache()) {
			ApiCacheItem cacheItem = new ApiCacheItem(URLEncoder.encode(url), jsonResponse);
			dao.save(cacheItem);
		} 
	}
	
	@Override
	public void flush(long ttl) {
		log.d(this.getClass(), "Flushing Items");
		Date date = new Date();
		// creationTime rows below now minus ttl (in seconds) count as expired.
		long oldestTime = date.getTime()-ttl*1000;
		// With MICRO_TTL 600, rows created more than 600000 ms before now are deleted.
		dao.remove("creationTime < "+oldestTime);
	}
	
	@Override
	public void flushAll() {
		log.d(this.getClass(), "Flushing All Items");
		// Deletes every row whose id differs from -1.
		dao.remove("id != -1");
	}
}
