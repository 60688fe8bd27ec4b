package com.evtetec.cache;

/**
 * 缓存
 *
 */
public interface ICache {
    /**
     * 获取缓存
     *
     * @param key 键
     * @param t   返回类型
     * @param <T> 返回类型
     * @return 缓存
     */
    <T> T get(String key, Class<T> t);

    /**
     * 获取缓存
     *
     * @param key 键
     * @return 缓存
     */
    Object get(String key);


    /**
     * 添加缓存
     *
     * @param key 键
     * @param val 值
     * @return 结果
     */
    boolean put(String key, Object val);

    /**
     * 移除缓存
     *
     * @param key 键
     * @return 结果
     */
    boolean remove(String key);

    /**
     * 判断key是否存在
     *
     * @param key 键值
     * @return 结果
     */
    boolean keyExists(String key);
}
