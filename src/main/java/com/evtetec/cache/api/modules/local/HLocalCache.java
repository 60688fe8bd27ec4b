/*
 * Puts an in-process Guava layer in front of another IHCache. Reads try the local layer first and
 * fall back to the wrapped cache, while writes, evictions and clears go to both. Only keys
 * containing a fragment from the "localCacheKey" setting are copied into the local layer, and
 * values there pass through a static serializer.
 */
package com.evtetec.cache.api.modules.local;

import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.service.IHZSerializer;
import com.evtetec.cache.api.service.serializers.HObjectSerializer;
import com.google.common.base.Splitter;
import com.google.common.cache.Cache;
import com.evtetec.profile.AppConfig;

import java.util.List;

public class HLocalCache implements IHCache {
	private static IHZSerializer<Object> serializer = new HObjectSerializer();
	private IHCache cache;
	private Cache<String, Object> localCache;

	public HLocalCache(IHCache cache, Cache<String, Object> localCache) {
		this.cache = cache;
		this.localCache = localCache;
	}

	@Override
	public String getName() {
		return cache.getName();
	}

	@Override
	public Object get(String key) {
		Object obj = localCache.getIfPresent(key);
		if (obj != null) {
			return serializer.deserialize(obj);
		}
		obj = cache.get(key);
		// The value read from the wrapped cache is copied locally only for matching keys, so later
		// reads of that key skip the wrapped cache until the local entry expires.
		if (isLocalCacheKey(key)) {
			localCache.put(key, serializer.serialize(obj));
		}
		return obj;
	}

	@Override
	public void put(String key, Object value, Long timeout) {
		if (isLocalCacheKey(key)) {
			localCache.put(key, serializer.serialize(value));
		}
		cache.put(key, value, timeout);
	}

	@Override
	public boolean exist(String key) {
		Object obj = localCache.getIfPresent(key);
		if (obj != null) {
			return true;
		}
		return cache.exist(key);
	}

	@Override
	public void evict(String key) {
		cache.evict(key);
		localCache.invalidate(key);
	}

	// a key is kept locally when it contains one of the ';'-separated
	// fragments configured under "localCacheKey"
	private boolean isLocalCacheKey(String key) {
		if (null == key) {
			return false;
		}
		// The setting is reread on every check; with "user;order", the key "order:42" matches the
		// second fragment.
		String keys = AppConfig.get("cache", "localCacheKey");
		if (null == keys) {
			return false;
		}

		List<String> keysList = Splitter.on(";").splitToList(keys);
		for (String keyStr : keysList) {
			if (key.contains(keyStr)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void clear() {
		cache.clear();
		localCache.invalidateAll();
	}

}
