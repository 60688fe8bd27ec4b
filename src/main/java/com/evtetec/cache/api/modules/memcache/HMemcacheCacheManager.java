/*
 * Builds HMemcacheCache instances over one memcached client whose connection pool is configured
 * from the cache properties. init must run first: it sets up the pool, creates the client and
 * loads the two static queue defaults. Before init, or after destory, getCache hands out caches
 * holding a null client.
 */
package com.evtetec.cache.api.modules.memcache;

import com.whalin.MemCached.MemCachedClient;
import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.IHCacheManager;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.service.HCacheProperties;
import com.evtetec.profile.AppConfig;
import com.schooner.MemCached.SchoonerSockIOPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HMemcacheCacheManager implements IHCacheManager {

    private static Logger LOGGER = LoggerFactory.getLogger(HMemcacheCacheManager.class);

    private SchoonerSockIOPool pool = null;

    private MemCachedClient client = null;

    private static final String profile = "cache";
    /**
     * Hold window in minutes for entries added by HMemcacheCache.putElement; static, so the last
     * init wins for every manager.
     */
    protected static int DEFAULT_TIMEOUT;

    /**
     * Expiry in minutes of the queue key that pollElement creates.
     */
    protected static int DEFAULT_EXPIRY_TIME;

    private HCacheProperties properties;

    public HMemcacheCacheManager(HCacheProperties properties) {
        this.properties = properties;
    }

    public HMemcacheCacheManager() {
        properties = new HCacheProperties(AppConfig.getProfile(profile));
    }

    @Override
    public IHCache getCache(String cacheName, Long timeout) {
        // The timeout is ignored; each call returns a new wrapper over the one shared client.
        return new HMemcacheCache(cacheName, client);
    }

    @Override
    public String getType() {
        return "memcache";
    }

    @Override
    public void init() throws HCacheException {
        try {
            String[] servers = properties.getArray("memcached.servers", ";");
            // getInstance without a name returns the process-wide default pool, so all managers
            // configure and shut down the same pool.
            pool = SchoonerSockIOPool.getInstance();
            pool.setServers(servers);
            pool.setFailover(properties.getBoolean("memcached.failover"));
            pool.setInitConn(properties.getInteger("memcached.initConn"));
            pool.setMinConn(properties.getInteger("memcached.minConn"));
            pool.setMaxConn(properties.getInteger("memcached.maxConn"));
            pool.setMaintSleep(properties.getInteger("memcached.maintSleep"));
            pool.setNagle(properties.getBoolean("memcached.nagle"));
            pool.setSocketTO(properties.getInteger("memcached.socketTO"));
            pool.setAliveCheck(properties.getBoolean("memcached.aliveCheck"));
            pool.initialize();
            client = new MemCachedClient();
            DEFAULT_TIMEOUT = properties.getInteger("memcached.timeOut");
            DEFAULT_EXPIRY_TIME = properties.getInteger("memcached.expiryTime");
        } catch (Exception e) {
            LOGGER.error("memcache init出错 :" + e.getMessage());
            // Any failure tears down whatever was built before rethrowing as HCacheException.
            destory();
            throw new HCacheException(e);
        }
    }

    @Override
    public void destory() {
        if (pool != null) {
            pool.shutDown();
            pool = null;
        }
        if (client != null) {
            client = null;
        }

    }
}
