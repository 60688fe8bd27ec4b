/*
 * Wraps a Guava Cache as an IHCache, passing every value through a static serializer on the way in
 * and out; the serializer is shared by all instances and can be replaced through setSerializer.
 */
package com.evtetec.cache.api.modules.guava;

import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.service.IHZSerializer;
import com.evtetec.cache.api.service.serializers.HObjectSerializer;
import com.google.common.cache.Cache;

/**
 * Guava Cache impl
 */
public class HGuavaCache implements IHCache {
	private static IHZSerializer<Object> serializer = new HObjectSerializer();
	private String name;
	private Cache<String, Object> cache;

	public HGuavaCache(String name, Cache<String, Object> cache) {
		this.name = name;
		this.cache = cache;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object get(String key) {
		Object value = cache.getIfPresent(key);
		// On a miss getIfPresent gives null, which is still handed to the serializer rather than
		// returned directly.
		return serializer.deserialize(value);
	}

	@Override
	public void put(String key, Object value, Long timeout) {
		cache.put(key, serializer.serialize(value));
	}

	@Override
	public boolean exist(String key) {
		if (cache.getIfPresent(key) != null) {
			return true;
		}
		return false;
	}

	@Override
	public void evict(String key) {
		try {
			cache.invalidate(key);
		} catch (Exception e) {
			// Any failure from invalidate is rethrown wrapped in HCacheException, which records no
			// stack trace of its own but keeps the cause.
			throw new HCacheException(e);
		}
	}

	@Override
	public void clear() {
		cache.invalidateAll();
	}

	/**
	 * @return the serializer
	 */
	public static IHZSerializer<Object> getSerializer() {
		return serializer;
	}

	/**
	 * @param serializer
	 *            the serializer to set
	 */
	public static void setSerializer(IHZSerializer<Object> serializer) {
		HGuavaCache.serializer = serializer;
	}

}
