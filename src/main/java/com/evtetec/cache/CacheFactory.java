/*
 * Returns a fresh adapter over the static cache client on every call.
 */
package com.evtetec.cache;

import com.evtetec.cache.adapter.CacheAdapter;

/**
 * 缓存服务工厂
 *
 */
public class CacheFactory {
    /**
     * 获取缓存实现
     *
     * @return 缓存实现
     */
    public static ICache getCache() {
        return new CacheAdapter();
    }
}
