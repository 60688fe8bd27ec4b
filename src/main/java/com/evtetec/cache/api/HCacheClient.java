package com.evtetec.cache.api;

import com.evtetec.core.HorizonCore;
import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

/**
 * 缓存客户端
 *
 */
public class HCacheClient {

    /**
     * 获取缓存
     *
     * @param cacheName 缓存名称
     * @return 缓存实例
     */
    private static IHCache getCache(String cacheName) {
        return HCacheManagerFactory.getCache(cacheName);
    }

    /**
     * 获取缓存
     *
     * @param cacheName 缓存名称
     * @return 缓存实例
     */
    private static IHCache getCache(String cacheName, Long timeout) {
        return HCacheManagerFactory.getCache(cacheName, timeout);
    }

    /**
     * 从指定缓存空间获取一条缓存
     *
     * @param cacheName 缓存空间
     * @param key       缓存key
     */
    public static <T> T get(String cacheName, String key) {
        IHCache cache = getCache(formatCacheName(cacheName));
        // A missing cache space reads as a miss rather than an error.
        if (cache == null) {
            return null;
        }
        // This is an unchecked cast, so a wrong type surfaces as ClassCastException where the
        // caller assigns the result.
        return (T) cache.get(key);
    }

    /**
     * 将一条缓存放入指定缓存空间
     *
     * @param cacheName 缓存空间名称
     * @param key       key
     * @param value     value
     * @param timeout   超时时间
     */
    public static void put(String cacheName, String key, Object value, Long timeout) {
        // The timeout goes both to the space lookup and to the entry itself.
        IHCache cache = getCache(formatCacheName(cacheName), timeout);
        if (cache == null) {
            // With no cache space the value is dropped without notice.
            return;
        }
        cache.put(key, value, timeout);
    }

    /**
     * 从默认缓存空间获取一条缓存
     *
     * @param key 缓存key
     */
    public static <T> T get(String key) {
        // Null selects the default space for the current tenant.
        return get(null, key);
    }

    /**
     * 向默认缓存空间放入一条缓存
     *
     * @param key     key
     * @param value   value
     * @param timeout 超时时间
     */
    public static void put(String key, Object value, Long timeout) {
        put(null, key, value, timeout);
    }

    /**
     * 向默认缓存空间放入一条缓存
     *
     * @param key   key
     * @param value value
     */
    public static void put(String key, Object value) {
        put(null, key, value, null);
    }

    /**
     * 判断是否包含缓存key
     *
     * @param cacheName 缓存空间名称
     * @param key       缓存key
     * @return 结果
     */
    public static boolean keyExists(String cacheName, String key) {
        IHCache cache = getCache(formatCacheName(cacheName));
        if (cache == null) {
            // A missing space counts as the key being absent.
            return false;
        }
        return cache.exist(key);
    }

    /**
     * 判断默认缓存空间是否存在缓存key
     *
     * @param key key
     * @return 结果
     */
    public static boolean keyExists(String key) {
        return keyExists(null, key);
    }

    /**
     * 清空指定缓存空间
     *
     * @param cacheName 缓存空间名称
     */
    public static void clear(String cacheName) {
        IHCache cache = getCache(formatCacheName(cacheName));
        if (cache == null) {
            return;
        }
        cache.clear();
    }

    /**
     * 清空默认缓存空间
     */
    public static void clear() {
        clear(null);
    }

    /**
     * 删除指定缓存空间中的一条缓存
     *
     * @param cacheName 缓存空间名称
     * @param key       缓存key
     */
    public static void remove(String cacheName, String key) {
        IHCache cache = getCache(formatCacheName(cacheName));
        if (cache == null) {
            return;
        }
        cache.evict(key);
    }

    /**
     * 删除默认缓存空间中的一条缓存
     *
     * @param key 缓存key
     */
    public static void remove(String key) {
        remove(null, key);
    }

    /**
     * Builds the space name as the upper-cased tenant code, a colon, then the space name, which
     * keeps its case. A blank name falls back to the configured default space, and a blank tenant
     * code becomes "SYSTEM". Example: tenant "t1" and space "orders" give "T1:orders".
     */
    private static String formatCacheName(String cacheName) {
        if (!StringUtil.hasValue(cacheName)) {
            cacheName = AppConfig.get("cache", "default.cache.name");
        }
        String code = HorizonCore.TENANT_CODE.value();
        code = StringUtil.hasValue(code) ? code : "system";
        return code.toUpperCase() + ":" + cacheName;
    }
}
