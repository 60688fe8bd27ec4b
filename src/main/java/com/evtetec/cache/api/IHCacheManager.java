package com.evtetec.cache.api;

import com.evtetec.cache.api.exception.HCacheException;

/**
 * 统一缓存管理接口
 * <p>
 */
public interface IHCacheManager {

    /**
     * 获取缓存对象
     *
     * @param name    缓存名称
     * @param timeout 超时时间
     * @return 缓存实例
     */
    IHCache getCache(String name, Long timeout);

    /**
     * HCacheClient and HTenantCacheClient never call this; they go through HCacheManagerFactory.
     */
    String getType();

    /**
     * 初始化
     */
    void init() throws HCacheException;

    /**
     * 销毁
     */
    void destory();
}
