/*
 * Keeps one Guava cache per name in a pool and returns a new HGuavaCache wrapper over it on each
 * getCache call; size and expiry come from the "cache" profile. The pool is a plain HashMap, so
 * getCache and destory are synchronized to serialise access to it.
 */
package com.evtetec.cache.api.modules.guava;

import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.IHCacheManager;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.service.HCacheProperties;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;
import com.evtetec.profile.AppConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Guava Cache Manager
 */
public class HGuavaCacheManager implements IHCacheManager {
	private static final String profile = "cache";

	private Map<String, Cache<String, Object>> cachesPool = Maps.newHashMap();

	private HCacheProperties properties;

	public HGuavaCacheManager(HCacheProperties properties) {
		this.properties = properties;
	}

	public HGuavaCacheManager() {
		this.properties = new HCacheProperties(AppConfig.getProfile(profile));
	}

	@Override
	public synchronized IHCache getCache(String cacheName, Long timeout) {
		Cache<String, Object> cache = cachesPool.get(cacheName);
		if (cache == null) {
			// Null or zero picks the configured seconds for each expiry; a timeout of 30 sets both
			// expire-after-access and expire-after-write to 30 seconds.
			boolean useDefault = (timeout == null || timeout == 0);
			cache = CacheBuilder
					.newBuilder()
					.maximumSize(
							properties.getInteger("guava.maximum.size"))
					.expireAfterAccess(
							(useDefault ? properties
									.getLong("guava.expire.after.access")
									: timeout), TimeUnit.SECONDS)
					.expireAfterWrite(
							useDefault ? properties
									.getLong("guava.expire.after.write")
									: timeout, TimeUnit.SECONDS).build();
			// Once pooled, later requests for this name reuse this cache and their timeout has no
			// effect.
			cachesPool.put(cacheName, cache);
		}
		return new HGuavaCache(cacheName, cache);
	}

	@Override
	public String getType() {
		return "guava";
	}

	@Override
	public void init() throws HCacheException {

	}

	@Override
	public synchronized void destory() {
		// Entries are invalidated before the pool is emptied, so wrappers still held by callers
		// see empty caches.
		for (Cache<String, Object> cache : cachesPool.values()) {
			cache.invalidateAll();
		}
		cachesPool.clear();
	}

}
