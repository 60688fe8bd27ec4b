/*
 * Implements the cache interface by passing each call to the default cache space of the static
 * cache client; put and remove always report true because the client methods return nothing.
 */
package com.evtetec.cache.adapter;

import com.evtetec.cache.ICache;
import com.evtetec.cache.api.HCacheClient;

/**
 * 缓存实现
 *
 */
public class CacheAdapter implements ICache {

    @Override
    public <T> T get(String key, Class<T> t) {
        return HCacheClient.get(key);
    }

    @Override
    public Object get(String key) {
        return HCacheClient.get(key);
    }

    @Override
    public boolean put(String key, Object val) {
        HCacheClient.put(key, val);
        return true;
    }

    @Override
    public boolean remove(String key) {
        HCacheClient.remove(key);
        return true;
    }

    @Override
    public boolean keyExists(String key) {
        return HCacheClient.keyExists(key);
    }
}
