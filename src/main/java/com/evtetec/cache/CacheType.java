/*
 * Maps each backend name to a constant that builds and initialises its own cache manager.
 * doWithManager reads the "<type>.enable" flag from the parameter map. When the flag is true, it
 * builds a manager and adds it to the manager factory, which first removes any manager under the
 * type that manager reports. When the flag is false, it removes the registered manager for this
 * constant's type. getCacheByType turns a name back into its constant.
 */
package com.evtetec.cache;

import com.evtetec.cache.api.HCacheManagerFactory;
import com.evtetec.cache.api.IHCacheManager;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.modules.ehcache.HEhCacheManager;
import com.evtetec.cache.api.modules.guava.HGuavaCacheManager;
import com.evtetec.cache.api.modules.memcache.HMemcacheCacheManager;
import com.evtetec.cache.api.modules.redis.HRedisCacheManager;
import com.evtetec.cache.api.service.HCacheProperties;
import com.google.common.base.Objects;
import com.evtetec.utils.StringUtil;

import java.util.Map;

/**
 * 缓存类型
 *
 */
public enum CacheType {

    GUAVA("guava") {
        @Override
        public IHCacheManager cacheManager(Map param) {
            // The raw map is wrapped in properties and init runs before returning, so the factory
            // receives a ready manager; every constant follows this pattern with its own manager
            // class.
            IHCacheManager manager = new HGuavaCacheManager(new HCacheProperties(param));
            manager.init();
            return manager;
        }
    }, REDIS("redis") {
        @Override
        public IHCacheManager cacheManager(Map param) {
            IHCacheManager manager = new HRedisCacheManager(new HCacheProperties(param));
            manager.init();
            return manager;
        }
    }, MEMCACHE("memcache") {
        @Override
        public IHCacheManager cacheManager(Map param) {
            IHCacheManager manager = new HMemcacheCacheManager(new HCacheProperties(param));
            manager.init();
            return manager;
        }
    }, EHCACHE("ehcache") {
        @Override
        public IHCacheManager cacheManager(Map param) {
            IHCacheManager manager = new HEhCacheManager(new HCacheProperties(param));
            manager.init();
            return manager;
        }
    };

    private String type;

    public void doWithManager(Map param) {
        // Example: for REDIS the flag is read from the key "redis.enable".
        boolean enable = getEnable(getType() + ".enable", param);
        if (enable) {
            IHCacheManager manager = cacheManager(param);
            HCacheManagerFactory.addCacheManager(manager);
        } else {
            HCacheManagerFactory.removeCacheManger(getType());
        }
    }

    protected abstract IHCacheManager cacheManager(Map param);

    protected boolean getEnable(String enableName, Map param) {
        // The value must be a String because of the cast; a missing or empty value throws
        // HCacheException rather than counting as false.
        String enable = (String) param.get(enableName);
        if (!StringUtil.hasValue(enable)) {
            throw new HCacheException("缺少请求参数");
        }
        // Boolean.parseBoolean ignores case, so "TRUE" enables, and any other text disables.
        return Boolean.parseBoolean(enable);
    }

    /**
     * A null or empty name gives null, and so does a name matching no constant; matching is exact
     * and case-sensitive.
     */
    public static CacheType getCacheByType(String type) {
        if (!StringUtil.hasValue(type)) {
            return null;
        }
        for (CacheType cacheType : CacheType.values()) {
            if (Objects.equal(cacheType.getType(), type)) {
                return cacheType;
            }
        }
        return null;
    }

    CacheType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
