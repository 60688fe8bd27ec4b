/*
 * Builds Ehcache-backed IHCache wrappers from one CacheManager, creating a named cache on first
 * request with sizing and expiry read from the "cache" profile properties. init must run before
 * getCache, since the manager field starts null, and destory shuts the manager down.
 */
package com.evtetec.cache.api.modules.ehcache;

import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.IHCacheManager;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.service.HCacheProperties;
import com.evtetec.profile.AppConfig;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;

/**
 * EhCache instance manager
 */
public class HEhCacheManager implements IHCacheManager {
	private static final String profile = "cache";

	private CacheManager manager = null;

	private HCacheProperties properties;

	public HEhCacheManager(HCacheProperties properties) {
		this.properties = properties;
	}

	public HEhCacheManager() {
		this.properties = new HCacheProperties(AppConfig.getProfile(profile));
	}

	@Override
	public IHCache getCache(String cacheName, Long timeout) {
		Cache cache = manager.getCache(cacheName);
		if (cache == null) {
			int maxElementsInMemory = properties
					.getInteger("ehcache.maxElementsInMemory");
			// A null or zero timeout falls back to the configured seconds; otherwise, for a
			// timeout of 60, both time-to-live and time-to-idle become 60.
			boolean useDefault = (timeout == null || timeout == 0);
			CacheConfiguration config = new CacheConfiguration(cacheName,
					maxElementsInMemory)
					.overflowToDisk(
							properties.getBoolean("ehcache.overflowToDisk"))
					.eternal(properties.getBoolean("ehcache.eternal"))
					.timeToLiveSeconds(
							useDefault ? properties
									.getInteger("ehcache.timeToLiveSeconds")
									: timeout)
					.timeToIdleSeconds(
							useDefault ? properties
									.getInteger("ehcache.timeToIdleSeconds")
									: timeout)
					.diskPersistent(false)
					.diskExpiryThreadIntervalSeconds(
							properties
									.getInteger("ehcache.diskExpiryThreadIntervalSeconds"));
			cache = new Cache(config);
			// Registering the cache lets later calls with this name find it, so the timeout given
			// on the first call fixes its expiry.
			manager.addCache(cache);
		}
		// Each call returns a fresh wrapper, but all wrappers for one name share the same Ehcache
		// store.
		return new HEhCache(cacheName, cache);
	}

	@Override
	public String getType() {
		return "ehcache";
	}

	@Override
	public void init() throws HCacheException {
		manager = CacheManager.create();
	}

	@Override
	public void destory() {
		if (manager != null) {
			manager.shutdown();
			manager = null;
			properties = null;
		}
	}
}
