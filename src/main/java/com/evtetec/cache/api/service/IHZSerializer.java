package com.evtetec.cache.api.service;

/**
 *
 * Key 序列化工具<BR/>
 *
 */
public interface IHZSerializer<E> {

    /**
     * Key 序列化
     * @param key
     * @return
     */
    public E serialize(Object key);

    /**
     * Key 反序列化 将 key 反序列化为 object 对象
     * @param key
     * @param <T>
     * @return
     */
    public <T> T deserialize(E key);
}
