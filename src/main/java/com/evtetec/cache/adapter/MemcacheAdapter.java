/*
 * Exposes a memcache-backed flow cache through the memcached interface by forwarding each call to
 * the cache given at construction. Most methods pass their arguments through unchanged. removeAll
 * maps to clear, and keyExists builds the general key itself before asking the cache.
 */
package com.evtetec.cache.adapter;

import com.evtetec.cache.CacheUnit;
import com.evtetec.cache.api.modules.memcache.HMemcacheCache;
import com.evtetec.cache.memcached.IMemcached;

import java.util.Map;

/**
 * memcache适配器
 *
 */
public class MemcacheAdapter implements IMemcached {

    /**
     * Set only by the constructor, and every method dereferences it, so a null cache fails on the
     * first call.
     */
    private HMemcacheCache iFlowCache;

    public MemcacheAdapter(HMemcacheCache cache) {
        iFlowCache = cache;
    }

    @Override
    public boolean pollElement(String key, Object object) {
        // Forwards to the cache's own pollElement, whereas the Redis adapter turns polling into a
        // timed put.
        return iFlowCache.pollElement(key, object);
    }

    @Override
    public boolean putElement(String key, Object object, int timeout) {
        return iFlowCache.putElement(key, object, timeout);
    }

    @Override
    public boolean put(String key, Object object, int timeoutSeconds, boolean activeFlow) {
        return iFlowCache.put(key, object, timeoutSeconds, activeFlow);
    }

    @Override
    public boolean put(String key, Object object, int timeoutSeconds) {
        return iFlowCache.put(key, object, timeoutSeconds);
    }

    @Override
    public boolean removeAll() {
        // clear returns nothing, so true is reported whatever happened.
        iFlowCache.clear();
        return true;
    }

    @Override
    public Object get(String key) {
        return iFlowCache.getElement(key);
    }

    @Override
    public Object get(String key, boolean isActive) {
        return iFlowCache.getElement(key);
    }

    @Override
    public void removeElement(String key, Object value) {
        iFlowCache.removeElement(key, value);
    }

    @Override
    public void unLock(String key) {

    }

    @Override
    public Map<String, Object> getActiveMap() {
        return iFlowCache.getActiveMap();
    }

    @Override
    public Map<String, Object> getActiveMap(int page, int pageSize) {
        return iFlowCache.getActiveMap(page, pageSize);
    }

    @Override
    public Map<String, Object> getTotleMap() {
        return iFlowCache.getTotleMap();
    }

    @Override
    public Map<String, Object> getTotleMap(int page, int pageSize) {
        return iFlowCache.getTotleMap(page, pageSize);
    }

    @Override
    public int getActiveCounter() {
        return iFlowCache.getActiveCounter();
    }

    @Override
    public int getTotleCounter() {
        return iFlowCache.getTotleCounter();
    }

    @Override
    public <T> T get(String key, Class<T> t) {
        // The typed read is left to the cache itself, which receives the requested class.
        return iFlowCache.getElement(key, t);
    }

    @Override
    public boolean put(String key, Object val) {
        return iFlowCache.put(key, val);
    }

    @Override
    public boolean remove(String key) {
        return iFlowCache.remove(key);
    }

    @Override
    public boolean keyExists(String key) {
        // Unlike the other lookups, the key is wrapped as a general key prefixed with the cache's
        // own name. For example, name "flow" and key "k" are checked as "flowHZFLOW_GENERAL_k".
        return iFlowCache.keyExists(CacheUnit.GENERAL.key(iFlowCache.getName(), key));
    }

    @Override
    public boolean activeKeyExists(String key) {
        // Active keys are passed through as given, with no prefix added here.
        return iFlowCache.activeKeyExists(key);
    }
}
