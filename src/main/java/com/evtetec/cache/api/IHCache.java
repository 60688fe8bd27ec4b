package com.evtetec.cache.api;

/**
 * 缓存实例
 * <p/>
 */
public interface IHCache {

    /**
     * The clients never read this name; they locate spaces by the tenant-prefixed name they build.
     */
    String getName();

    /**
     * 获取缓存
     *
     * @param key 缓存key
     * @return 缓存内容
     */
    Object get(String key);

    /**
     * 将缓存放入缓存实例
     *
     * @param key   key
     * @param value 缓存内容
     * @param param 超时时间
     */
    void put(String key, Object value, Long param);

    /**
     * 查询缓存是否存在
     *
     * @param key 缓存key
     * @return 结果
     */
    boolean exist(String key);

    /**
     * 删除缓存实例中的指定key的缓存
     *
     * @param key 缓存key
     */
    void evict(String key);

    /**
     * 清空缓存
     */
    void clear();

}
