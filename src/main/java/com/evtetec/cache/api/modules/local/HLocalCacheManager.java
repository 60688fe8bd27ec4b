/*
 * Wraps a given IHCache in an HLocalCache, returning null for a null input.
 */
package com.evtetec.cache.api.modules.local;

import com.evtetec.cache.api.IHCache;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class HLocalCacheManager {
	private static int maximum = 500;
	private static int expireTime = 10;

	public static IHCache getCache(IHCache hCache) {
		if (hCache == null) {
			return null;
		}
		// Every call builds a separate local layer holding at most 500 entries, each expiring 10
		// hours after write or last access.
		Cache<String, Object> cache = CacheBuilder
				.newBuilder()
				.maximumSize(maximum)
				.expireAfterAccess(expireTime, TimeUnit.HOURS)
				.expireAfterWrite(expireTime, TimeUnit.HOURS).build();

		return new HLocalCache(hCache, cache);
	}
}
