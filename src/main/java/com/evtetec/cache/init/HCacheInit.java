/*
 * Startup hook marked @HInit. It reads the "cache" profile from AppConfig and passes the same map
 * to each CacheType constant, so every type can set up its own manager. It then logs the types
 * HCacheManagerFactory reports as current. destory does nothing, and getSort returns 0.
 */
package com.evtetec.cache.init;

import com.evtetec.cache.CacheType;
import com.evtetec.cache.api.HCacheManagerFactory;
import com.evtetec.core.init.HInit;
import com.evtetec.core.init.HorizonInitAble;
import com.evtetec.profile.AppConfig;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@HInit
public class HCacheInit implements HorizonInitAble {
    private static Logger LOGGER = LoggerFactory.getLogger(HCacheInit.class);

    @Override
    public void start() {
        LOGGER.info("初始化统一缓存框架");
        Map<Object, Object> map = AppConfig.getProfile("cache");
        for (CacheType cacheType : CacheType.values()) {
            // Every constant receives the whole profile map; each one picks out the settings for
            // its own type.
            cacheType.doWithManager(map);
        }
        LOGGER.info("当前初始化的缓存："+ Arrays.toString(HCacheManagerFactory.currentTypes().toArray()));
    }

    @Override
    public void destory() {

    }

    @Override
    public int getSort() {
        return 0;
    }
}
