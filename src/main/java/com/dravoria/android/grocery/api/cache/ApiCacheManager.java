/*
 * Contract for caching JSON responses keyed by URL, where reads and purges are bounded by a
 * time-to-live.
 */
package com.dravoria.android.grocery.api.cache;

public interface ApiCacheManager {

	/**
	 * TTL values are seconds, since the default implementation multiplies them by 1000.
	 */
	public static final long MICRO_TTL  = 600;
	public static final long SHORT_TTL  = 1800;
	public static final long MEDIUM_TTL = 21600;
	public static final long LONG_TTL   = 43200;
	
	public String getItem(String url, long ttl);
	
	public void clearItem(String url);
	
	public void setItem(String url, String jsonResponse);
	
	public void flush(long ttl);
	
	public void flushAll();
}
