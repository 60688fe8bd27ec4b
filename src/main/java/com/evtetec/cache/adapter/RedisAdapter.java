/*
 * Exposes a Redis-backed flow cache through the memcached interface. Most calls forward to the
 * wrapped cache with some defaults filled in: polling becomes a put with a 30-second timeout, the
 * plain put stores with timeout -1, and the plain get reads with lock set to true. remove releases
 * the key's lock before deleting the entry.
 */
package com.evtetec.cache.adapter;

import com.evtetec.cache.CacheUnit;
import com.evtetec.cache.api.modules.redis.HRedisCache;
import com.evtetec.cache.memcached.IMemcached;

import java.util.Map;

/**
 * redis适配器
 *
 */
public class RedisAdapter implements IMemcached {
	
	/**
	 * Stays null when the no-argument constructor is used, and every method then throws
	 * NullPointerException.
	 */
	private HRedisCache iFlowCache = null;
	
	public RedisAdapter(){}
	public RedisAdapter(HRedisCache flowRedis) {
		this.iFlowCache = flowRedis;
	}
	
	@Override
	public boolean pollElement(String queueKey, Object object) {
		return putElement(queueKey, object, 30);
	}

	@Override
	public boolean putElement(String key, Object value, int timeoutSeconds) {
		return this.iFlowCache.putElement(key, value, timeoutSeconds);
	}

	@Override
	public boolean put(String key, Object value, int timeoutSeconds, boolean activeFlow) {
		return iFlowCache.put(key, value, timeoutSeconds, activeFlow);
	}

	@Override
	public boolean put(String key, Object value, int timeoutSeconds) {
		return iFlowCache.put(key, value, timeoutSeconds);
	}

	@Override
	public boolean removeAll() {
		return iFlowCache.removeAllElement();
	}

	@Override
	public <T> T get(String key, Class<T> t) {
		// Reads with lock false. The cast to T is unchecked, so a mismatched type only shows up as
		// ClassCastException where the caller uses the value.
		return (T) iFlowCache.getElement(key, false);
	}

	@Override
	public Object get(String key) {
		// Routes through the lock-taking read, so a plain get passes lock as true.
		return get(key, true);
	}

	@Override
	public Object get(String key, boolean lock) {
		CacheUnit.GENERAL.key("", key);
		return iFlowCache.getElement(key, lock);
	}

	@Override
	public void removeElement(String key, Object value) {
		iFlowCache.removeElement(key);
	}

	@Override
	public Map<String, Object> getActiveMap() {
		return iFlowCache.getActiveMapByName(Object.class);
	}

	@Override
	public Map<String, Object> getActiveMap(int page, int pageSize) {
		return iFlowCache.getActiveMapByName(Object.class, page, pageSize);
	}

	@Override
	public Map<String, Object> getTotleMap() {
		return iFlowCache.getTotalMapByName(Object.class);
	}

	@Override
	public Map<String, Object> getTotleMap(int page, int pageSize) {
		return iFlowCache.getTotalMapByName(Object.class, page, pageSize);
	}

	@Override
	public int getActiveCounter() {
		return iFlowCache.getActiveCounterByName();
	}

	@Override
	public int getTotleCounter() {
		return iFlowCache.getTotleCounterByName();
	}

	@Override
	public void unLock(String uuid) {
		iFlowCache.unLock(uuid);
	}

	@Override
	public boolean put(String key, Object val) {
		// The meaning of -1 as a timeout is decided by the Redis cache's put.
		return iFlowCache.put(key, val, -1);
	}

	@Override
	public boolean remove(String key) {
		// Releases any lock under this key first; the result comes only from the delete.
		unLock(key);
		return iFlowCache.removeElement(key);
	}

	@Override
	public boolean keyExists(String key) {
		return iFlowCache.generalKeyExists(key);
	}

	@Override
	public boolean activeKeyExists(String key) {
		return iFlowCache.activeKeyExists(key);
	}
}
