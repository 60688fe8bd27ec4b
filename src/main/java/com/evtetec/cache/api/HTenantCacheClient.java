package com.evtetec.cache.api;

import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

/**
 * 多租户缓存客户端
 *
 */
public class HTenantCacheClient {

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
     * @param tenantCode 租户id
     * @param cacheName  缓存空间
     * @param key        缓存key
     */
    public static <T> T get(String tenantCode, String cacheName, String key) {
        // A missing space reads as a miss, and the unchecked cast fails only where the caller uses
        // the value.
        IHCache cache = getCache(formatCacheName(tenantCode, cacheName));
        if (cache == null) {
            return null;
        }
        return (T) cache.get(key);
    }

    /**
     * 将一条缓存放入指定缓存空间
     *
     * @param tenantCode 租户id
     * @param cacheName  缓存空间名称
     * @param key        key
     * @param value      value
     * @param timeout    超时时间
     */
    public static void put(String tenantCode, String cacheName, String key, Object value, Long timeout) {
        // The timeout applies to both the space lookup and the entry, and without a space the
        // value is dropped.
        IHCache cache = getCache(formatCacheName(tenantCode, cacheName), timeout);
        if (cache == null) {
            return;
        }
        cache.put(key, value, timeout);
    }

    /**
     * 判断是否包含缓存key
     *
     * @param tenantCode 租户id
     * @param cacheName  缓存空间名称
     * @param key        缓存key
     * @return 结果
     */
    public static boolean keyExists(String tenantCode, String cacheName, String key) {
        IHCache cache = getCache(formatCacheName(tenantCode, cacheName));
        if (cache == null) {
            return false;
        }
        return cache.exist(key);
    }

    /**
     * 清空指定缓存空间
     *
     * @param tenantCode 租户id
     * @param cacheName  缓存空间名称
     */
    public static void clear(String tenantCode, String cacheName) {
        IHCache cache = getCache(formatCacheName(tenantCode, cacheName));
        if (cache == null) {
            // This clears only the space named for the given tenant.
            return;
        }
        cache.clear();
    }


    /**
     * 删除指定缓存空间中的一条缓存
     *
     * @param tenantCode 租户id
     * @param cacheName  缓存空间名称
     * @param key        缓存key
     */
    public static void remove(String tenantCode, String cacheName, String key) {
        IHCache cache = getCache(formatCacheName(tenantCode, cacheName));
        if (cache == null) {
            return;
        }
        cache.evict(key);
    }

    /**
     * This uses the same naming as HCacheClient, but the tenant comes from the caller instead of
     * HorizonCore.TENANT_CODE. A blank tenant becomes "SYSTEM" and a blank space the configured
     * default, and only the tenant is upper-cased. Example: "acme" and "jobs" give "ACME:jobs".
     */
    private static String formatCacheName(String tenantCode, String cacheName) {
        if (!StringUtil.hasValue(cacheName)) {
            cacheName = AppConfig.get("cache", "default.cache.name");
        }
        tenantCode = StringUtil.hasValue(tenantCode) ? tenantCode : "system";
        return tenantCode.toUpperCase() + ":" + cacheName;
    }
}
