/*
 * A lazily created singleton that hands out an IMemcached for a named cache. getMemoryCache reads
 * cache.type from the "cache" profile and requires the matching "<type>.enable" flag. It fills in
 * the current tenant when none is given, then wraps the cache that HCacheManagerFactory holds
 * under "tenant;name" in the adapter for that type.
 */
package com.evtetec.cache.memcached;

import com.evtetec.cache.adapter.MemcacheAdapter;
import com.evtetec.cache.adapter.RedisAdapter;
import com.evtetec.cache.api.HCacheManagerFactory;
import com.evtetec.cache.api.modules.memcache.HMemcacheCache;
import com.evtetec.cache.api.modules.redis.HRedisCache;
import com.evtetec.core.HorizonCore;
import com.evtetec.exception.HorizonException;
import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

/**
 * 返回IMemcached 的缓存工厂
 *
 */
public class MemcachedFactory {

	/**
	 * volatile so that the double-checked locking in newInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile MemcachedFactory cacheFactory = null;

	private MemcachedFactory() {
		// nothing to do
	}

	public static MemcachedFactory newInstance() {
		if (cacheFactory == null) {
			synchronized (MemcachedFactory.class) {
				if (cacheFactory == null) {
					cacheFactory = new MemcachedFactory();
				}
			}
		}
		return cacheFactory;
	}

    /**
     * 只根据缓存名前缀，按配置的缓存类型进行切换
     */
	public IMemcached getMemoryCache(String name, String tenantCode) {
        String cacheType = AppConfig.get( "cache","cache.type");
        // The flag name is built from the lowercased type; for example cache.type=Redis looks up
        // redis.enable. A missing or false flag throws.
        Boolean enable = AppConfig.getBoolean( "cache", cacheType.toLowerCase()+".enable");
        if(enable == null || !enable){
            throw new HorizonException(cacheType + " cache is not enable");
        }

        // An empty tenant falls back to the current context's tenant, so a name "orders" becomes
        // "<tenant>;orders".
        if (!StringUtil.hasValue(tenantCode)) {
			// 加上默认的租户信息
			tenantCode = HorizonCore.TENANT_CODE.value();
		}
        // The type match ignores case; any type other than redis or memcache throws.
        if("redis".equalsIgnoreCase(cacheType)){
            // The cast relies on the redis type returning an HRedisCache for this name.
            HRedisCache cache = (HRedisCache) HCacheManagerFactory.getCacheByType("redis", tenantCode + ";" + name, null);
            return new RedisAdapter(cache);
        }else if("memcache".equalsIgnoreCase(cacheType)){
            HMemcacheCache cache = (HMemcacheCache) HCacheManagerFactory.getCacheByType("memcache", tenantCode + ";" + name, null);
            return new MemcacheAdapter(cache);
        }else{
            throw new HorizonException("不支持的缓存类型");
        }
	}
}
