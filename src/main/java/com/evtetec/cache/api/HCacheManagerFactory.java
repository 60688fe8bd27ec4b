/*
 * Keeps a process-wide registry of cache managers keyed by type, and a pool of cache instances
 * keyed first by type and then by cache name. A lookup by name reads the configured "cache.type"
 * and returns the pooled instance if one exists. Otherwise it asks the manager for that type, or
 * the configured default manager, optionally wraps the result in a local cache, and pools it.
 * Removing a manager, including when one is replaced, destroys it and empties the whole instance
 * pool, so no pooled instance outlives its manager.
 */
package com.evtetec.cache.api;

import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.modules.local.HLocalCacheManager;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 缓存管理工厂
 *
 */
public class HCacheManagerFactory {

    /**
     * A linked map, so currentTypes lists types in registration order; a replaced type is removed
     * and put again, which moves it to the end.
     */
    private static Map<String, IHCacheManager> managerPool = Maps.newLinkedHashMap();
    /**
     * Outer key is the requested type and inner key the cache name. Only non-null instances are
     * stored, so a failed lookup is tried again on the next call.
     */
    private static Map<String, HashMap<String, IHCache>> cachePool = Maps.newHashMap();

    /**
     * 注册缓存管理
     *
     * @param horizonCacheManager 缓存管理实例
     */
    public static void regiestCacheManager(IHCacheManager horizonCacheManager) throws HCacheException {
        if (horizonCacheManager == null) {
            return;
        }
        if (!StringUtil.hasValue(horizonCacheManager.getType())) {
            return;
        }
        String type = horizonCacheManager.getType();
        // Destroys and drops any manager already held under this type before the new one is
        // initialised and stored.
        removeCacheManger(type);
        horizonCacheManager.init();
        managerPool.put(type, horizonCacheManager);
    }

    /**
     * 添加缓存管理器
     *
     * @param horizonCacheManager 缓存管理实例
     */
    public static void addCacheManager(IHCacheManager horizonCacheManager) {
        if (horizonCacheManager == null) {
            return;
        }
        if (!StringUtil.hasValue(horizonCacheManager.getType())) {
            return;
        }
        String type = horizonCacheManager.getType();
        removeCacheManger(type);
        // Unlike regiestCacheManager, this does not call init; CacheType passes a manager it has
        // already initialised.
        managerPool.put(type, horizonCacheManager);
    }

    /**
     * 删除缓存管理器
     *
     * @param type 类型
     */
    public static synchronized void removeCacheManger(String type) {
        IHCacheManager manager = managerPool.get(type);
        if (manager != null) {
            manager.destory();
            managerPool.remove(type);
            // The whole pool is cleared, not just this type's entries, so every instance is
            // fetched again from its manager on next use.
            cachePool.clear();
        }
    }

    /**
     * 清除缓存池
     */
    public static synchronized void clearCachePool() {
        cachePool.clear();
    }

    /**
     * 获取当前缓存管理类型
     *
     * @return 缓存管理的类型set
     */
    public static Set<String> currentTypes() {
        // Returns the map's live key view, which reflects later registrations and removals.
        return managerPool.keySet();
    }

    /**
     * 从当前缓存实例中获取缓存
     *
     * @param cacheName 缓存空间
     * @return 缓存实例
     */
    public static IHCache getCache(String cacheName) {
        return getCache(cacheName, null);
    }

    /**
     * 从当前缓存实例中获取缓存
     *
     * @param cacheName 缓存空间
     * @param timeout   超时时间
     * @return 缓存实例
     */
    public static IHCache getCache(String cacheName, Long timeout) {
        // With no configured type, neither the type nor the default fallback names a manager.
        String type = AppConfig.get("cache", "cache.type");
        return getCache(type, cacheName, timeout);
    }

    /**
     * 从当前缓存实例中获取缓存
     *
     * @param type      缓存类型
     * @param cacheName 缓存空间
     * @param timeout   超时时间
     * @return 缓存实例
     */
    public static synchronized IHCache getCache(String type, String cacheName, Long timeout) {
        // Example: the first call for ("redis", "SYSTEM:default") misses, builds the instance and
        // pools it; the next call returns that same instance. A timeout therefore only takes
        // effect when an instance is first created.
        HashMap<String, IHCache> map = cachePool.get(type);
        IHCache cache = null;
        if (map == null) {
            cache = getCacheFromNative(type, cacheName, timeout);
            if (cache != null) {
                map = Maps.newHashMap();
                map.put(cacheName, cache);
                cachePool.put(type, map);
            }
        } else {
            cache = map.get(cacheName);
            if (cache == null) {
                cache = getCacheFromNative(type, cacheName, timeout);
                if (cache != null) {
                    map.put(cacheName, cache);
                }
            }
        }
        return cache;
    }

    /**
     * 指定类型获取缓存实例中的缓存
     *
     * @param type      类型
     * @param cacheName 缓存空间
     * @param timeout   超时时间
     * @return 缓存实例
     */
    public static IHCache getCacheByType(String type, String cacheName, Long timeout) {
        IHCacheManager cacheManager = get(type);
        if (cacheManager == null) {
            return null;
        }
        return cacheManager.getCache(cacheName, timeout);
    }

    private static IHCache getCacheFromNative(String type, String cacheName, Long timeout) {
        // When "enableLocalCache" is exactly "true", the backend instance is wrapped by the local
        // cache manager, and the wrapper is what gets pooled.
        IHCache cache = getCacheByType(type, cacheName, timeout);
        String enableLocalCache = AppConfig.get("cache", "enableLocalCache");
        if (Objects.equal("true", enableLocalCache)) {
            cache = HLocalCacheManager.getCache(cache);
        }
        return cache;
    }

    /**
     * 根据缓存类型获取缓存实例
     *
     * @param type 缓存类型
     * @return 缓存实例
     */
    public static IHCacheManager get(String type) {
        // An unregistered type falls back to the manager named by the configured default type
        // instead of failing.
        IHCacheManager manager = managerPool.get(type);
        if (manager != null) {
            return manager;
        }
        return get();
    }

    private static IHCacheManager get() {
        String defaultCacheManager = AppConfig.get("cache", "cache.type");
        if (StringUtil.hasValue(defaultCacheManager)) {
            return managerPool.get(defaultCacheManager);
        }
        return null;
    }

}
