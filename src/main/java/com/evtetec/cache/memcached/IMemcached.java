/*
 * A memcached-style cache contract extending ICache; MemcachedFactory returns it by wrapping Redis
 * or Memcache caches in adapters. Beyond plain get and put, it adds puts with a time,
 * element-level add and remove, full and paged map views of active and total entries with their
 * counters, a per-key unLock, and a check for an active key.
 */
package com.evtetec.cache.memcached;

import com.evtetec.cache.ICache;

import java.util.Map;

public interface IMemcached extends ICache {

	public boolean pollElement(String key, Object value);

	public boolean putElement(String key, Object value, int time);

	public boolean put(String key, Object value, int time, boolean putTogether);

	public boolean put(String key, Object value, int time);

	public boolean removeAll();

	/**
	 * Redeclared from ICache next to the overload that takes putTogether.
	 */
	@Override
	public Object get(String key);

	public Object get(String key, boolean putTogether);

	public void removeElement(String key, Object value);

	public Map<String, Object> getActiveMap();

	public Map<String, Object> getActiveMap(int start, int size);

	public Map<String, Object> getTotleMap();

	public Map<String, Object> getTotleMap(int start, int size);

	public int getActiveCounter();

	public int getTotleCounter();

	public void unLock(String key);

	boolean activeKeyExists(String key);
}
