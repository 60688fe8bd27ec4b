/*
 * Adapts an Ehcache Cache to IHCache, storing each value as a String produced by a serializer
 * shared across every instance and reading it back through that same serializer.
 */
package com.evtetec.cache.api.modules.ehcache;

import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.service.IHZSerializer;
import com.evtetec.cache.api.service.serializers.HJsonSerializer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * EhCache implementation of IHCache
 */
public class HEhCache implements IHCache {
	/**
	 * Static, so setSerializer swaps the format for every HEhCache at once; Strings already stored
	 * must still be readable by whichever serializer is current.
	 */
	private static IHZSerializer<String> serializer = new HJsonSerializer();

	private String name;

	private Cache cache;

	public HEhCache(String cacheName, Cache cache) {
		this.name = cacheName;
		this.cache = cache;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object get(String key) {
		Element element = cache.get(key);
		// A missing Element yields null without touching the serializer; a present one is cast to
		// String, matching what put stores.
		return (null != element) ? serializer.deserialize((String) element
				.getObjectValue()) : null;
	}

	@Override
	public void put(String key, Object value, Long timeout) {
		Element element = new Element(key, serializer.serialize(value));
		cache.put(element);
	}

	@Override
	public boolean exist(String key) {
		return cache.get(key) != null;
	}

	@Override
	public void evict(String key) {
		cache.remove(key);
	}

	@Override
	public void clear() {
		cache.removeAll();
	}

	/**
	 * @return the serializer
	 */
	public static IHZSerializer<String> getSerializer() {
		return serializer;
	}

	/**
	 * @param serializer
	 *            the serializer to set
	 */
	public static void setSerializer(IHZSerializer<String> serializer) {
		HEhCache.serializer = serializer;
	}

}
