/*
 * Wraps a RedisTemplate as a named cache whose keys carry the cache name and a colon in front. Two
 * storage styles sit side by side. get and put(key, value, Long) go through the template's value
 * operations with the shared static serializer. The element methods write Hessian2-encoded bytes
 * directly on a RedisConnection under general and active prefixes taken from CacheUnit. A SETNX
 * lock on the raw, unprefixed key guards the locking put and, optionally, getElement, and unLock
 * deletes it. The listing, paging and counting methods find keys with a KEYS pattern under the
 * cache name and strip the prefix to form map keys.
 */
package com.evtetec.cache.api.modules.redis;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.evtetec.cache.CacheUnit;
import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.service.IHZSerializer;
import com.evtetec.cache.api.service.serializers.HObjectSerializer;
import com.google.common.collect.Maps;
import com.evtetec.profile.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

/**
 * redis 二次封装，增强
 */
public class HRedisCache implements IHCache {

    private final static Logger LOGGER = LoggerFactory.getLogger(HRedisCache.class);
    /**
     * Static, so every instance shares it and setSerializer swaps it for all caches at once; only
     * get and put(String, Object, Long) use it.
     */
    private static IHZSerializer<Object> serializer = new HObjectSerializer();
    /**
     * redis key前缀
     */
    private final String ABOUT_FLOW_PATTERN = "HZFLOW*";
    /**
     * Matches every key that begins with the active prefix; getNative later adds the cache name in
     * front.
     */
    private String ACTIVE_KEY_PATTERN = CacheUnit.ACTIVE.key("", "") + "*";
    /**
     * Matches every key that begins with the general prefix, again before getNative adds the cache
     * name.
     */
    private String GENERAL_KEY_PATTERN = CacheUnit.GENERAL.key("", "") + "*";
    private String name;
    private RedisTemplate<String, Object> redisTemplate;

    public HRedisCache(String name, RedisTemplate<String, Object> redisTemplate) {
        this.name = name;
        this.redisTemplate = redisTemplate;
    }


    /**
     * Every key this class reads or writes goes through here, except the lock keys used by lock
     * and unLock; e.g. name orders and key 42 give orders:42.
     */
    private String getNative(String key) {
        return name + ":" + key;
    }


    @Override
    public String getName() {
        return this.name;
    }


    public Object get(String key) {
        // The template's value serializer decodes first, and the shared serializer then turns that
        // result back into the stored object.
        Object value = redisTemplate.opsForValue().get(getNative(key));
        return serializer.deserialize(value);
    }


    /**
     * Timeout is in seconds: null falls back to the cache profile's default.cache.time, zero or
     * less stores the value with no expiry, and 600 keeps it ten minutes.
     */
    public void put(String key, Object value, Long timeout) {
        if (timeout == null) {
            timeout = AppConfig.getLong("cache", "default.cache.time");
        }
        ValueOperations oper = redisTemplate.opsForValue();
        if (timeout <= 0) {
            oper.set(getNative(key), serializer.serialize(value));
        } else {
            oper.set(getNative(key), serializer.serialize(value), timeout, TimeUnit.SECONDS);
        }
    }


    public void evict(String key) {
        redisTemplate.delete(getNative(key));
    }


    public void clear() {
        // Matches every key under this cache name, including general, active and flow keys, but
        // not the unprefixed lock keys.
        Set<String> keys = redisTemplate.keys(getNative("*"));
        redisTemplate.delete(keys);
    }

    /**
     * 只记录日志，不写入缓存
     */
    public boolean putElement(String key, Object obj, int timeOut) {

        LOGGER.info("key = {" + key + "}  User = {" + obj + "} is Lock timer = {" + timeOut + "}");

        return true;
    }


    private String generalKey(String key) {
        return CacheUnit.GENERAL.key("",key);
    }

    private String activeKey(String key) {
        return CacheUnit.ACTIVE.key("",key);
    }

    /**
     * 获取普通缓存对象
     */
    public Object getElement(String key, boolean isLock) {

        // The existence check and the read run in one connection callback; the result is null when
        // the general key is missing.
        Object object = redisTemplate.execute(new RedisCallback<Object>() {
            public Object doInRedis(RedisConnection redisConnection) throws DataAccessException {
                Object obj = null;
                String generalKey = getNative(generalKey(key));
                byte[] keyBytes = redisTemplate.getStringSerializer().serialize(generalKey);
                if (redisConnection.exists(keyBytes)) {
                    if (isLock) {
                        // Takes the raw-key lock for 30 seconds before reading; the result is
                        // ignored, so the read goes ahead even when the lock is held elsewhere,
                        // and the lock stays until it expires or unLock is called.
                        lock(key, 30);
                    }
                    byte[] valueBytes = redisConnection.get(keyBytes);
                    obj = hessian2Deserialize(valueBytes);
                }

                return obj;
            }
        });

        LOGGER.info("key = {" + key + "}  Object = {" + object + "}");

        return object;

    }


    /**
     * 放置普通缓存
     * 缓存标注：开头要是普通标注
     */
    public boolean put(String key, final Object obj, final int timeOut) {

        final String generalKey = getNative(generalKey(key));

        return (boolean) redisTemplate.execute(new RedisCallback<Boolean>() {

            public Boolean doInRedis(RedisConnection redisConnection) throws DataAccessException {
                // Waits up to about two seconds for the raw-key lock, whose Redis expiry is
                // timeOut seconds; if the lock is not won, nothing is written and false is
                // returned.
                boolean isLock = lock(key, timeOut);
                if (isLock) {
                    byte[] bytes = hessian2Serialize(obj);
                    // timeOut is in minutes: new Date(timeOut * 60).getTime() just returns timeOut
                    // * 60, which setValue treats as seconds, so 5 gives 300 seconds and 0 or less
                    // stores with no expiry.
                    Date expiryDate = new Date(timeOut * 60);
                    setValue(redisConnection, generalKey.getBytes(), expiryDate.getTime(), bytes);
                    //释放锁
                    unLock(key);
                }
                LOGGER.info("key = {" + generalKey + "} timer = {" + timeOut + "}");
                //释放连接
                redisConnection.close();
                // True only when the lock was won and the value written.
                return isLock;
            }
        });
    }

    /**
     * 放置普通缓存，并按isActive设置或删除激活缓存
     */
    public boolean put(String key, final Object obj, final int timeOut, final boolean isActive) {

        return (boolean) redisTemplate.execute(new RedisCallback<Boolean>() {

            public Boolean doInRedis(RedisConnection redisConnection) throws DataAccessException {

                String generalKey = getNative(generalKey(key));
                String activeKey = getNative(activeKey(key));
                //设置过期时间(这个时间单位是分)
                Date expiryDate = new Date(timeOut * 60);
                byte[] bytes = hessian2Serialize(obj);
                // The general copy is always written; the active copy gets the same bytes and
                // expiry, so both lapse together when a timeout is set.
                setValue(redisConnection, generalKey.getBytes(), expiryDate.getTime(), bytes);
                if (isActive) {
                    setValue(redisConnection, activeKey.getBytes(), expiryDate.getTime(), bytes);
                    LOGGER.info("key = {" + activeKey + "} timer = {" + timeOut + "} status = {" + isActive + "} ");
                } else {
                    // Deleted through the template rather than this connection, so activeKeyExists
                    // turns false for the key.
                    redisTemplate.delete(activeKey);
                    LOGGER.info("key = {" + activeKey + "} status = {" + isActive + "}");
                }
                //释放锁
                unLock(key);
                //释放连接
                redisConnection.close();
                // Always true; a serialization failure surfaces as a RuntimeException instead.
                return true;
            }
        });

    }

    private static final Random RANDOM = new Random();

    private static final String LOCKED = "TRUE";

    /**
     * Retries SETNX of the raw key with value TRUE for up to 2000 ms (2000 × 1,000,000 ns),
     * sleeping 3 ms plus 0–29 ns between tries. On success the key gets an expiry of timeOut
     * seconds. Because getNative is not applied, the lock is shared by caches of every name. Any
     * exception, including an interrupt during sleep, is rethrown as a RuntimeException.
     */
    public boolean lock(final String key, final int timeOut) {

        Boolean isLock = redisTemplate.execute(new RedisCallback<Boolean>() {
            public Boolean doInRedis(RedisConnection redisConnection) throws DataAccessException {

                final long nanoTime = System.nanoTime();
                long MILLI_NANO_TIME = 1000 * 1000L;
                long expireSeconds = (2000) * MILLI_NANO_TIME;
                try {
                    while ((System.nanoTime() - nanoTime) < expireSeconds) {

                        if (redisConnection.setNX(key.getBytes(), LOCKED.getBytes())) {
                            redisConnection.expire(key.getBytes(), timeOut);
                            return true;
                        }
                        Thread.sleep(3, RANDOM.nextInt(30));
                    }
                } catch (Exception e) {
                    throw new RuntimeException("locking error", e);
                }
                LOGGER.info("key = {} 锁等待", key);
                return false;
            }
        });

        LOGGER.info("key = {} 设置锁定时间 timeOut = {} 锁定状态 LOCK = {} ", key, timeOut, isLock);

        return isLock;
    }


    /**
     * Wraps the object in a Hessian2 message envelope; hessian2Deserialize expects the same
     * startMessage/completeMessage framing, and bytes without it fail to decode and yield null.
     */
    private byte[] hessian2Serialize(Object obj) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Hessian2Output hessian2Output = new Hessian2Output(byteArrayOutputStream);
            hessian2Output.startMessage();
            hessian2Output.writeObject(obj);
            hessian2Output.completeMessage();
            hessian2Output.close();

            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 过期时间不大于0时不过期（redis的setex不接受负数）
     */
    private static void setValue(RedisConnection redisConnection, byte[] key, long seconds, byte[] bytes) {
        if (seconds <= 0) {
            redisConnection.set(key, bytes);
        } else {
            redisConnection.setEx(key, seconds, bytes);
        }
    }

    /**
     * Returns null both for missing bytes and when decoding fails, after printing the stack trace,
     * so callers cannot tell a missing entry from an unreadable one.
     */
    private Object hessian2Deserialize(byte[] bytes) {

        if (null == bytes) {
            return null;
        }

        Hessian2Input hessian2Input = new Hessian2Input(new ByteArrayInputStream(bytes));
        try {
            hessian2Input.startMessage();
            Object o = hessian2Input.readObject();
            hessian2Input.completeMessage();
            hessian2Input.close();
            return o;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 删除流程缓存某条具体元素
     */
    public boolean removeElement(String key) {
        boolean isOK = false;
        try {
            // Deletes both the general and the active copy; errors are logged and reported as
            // false rather than thrown.
            redisTemplate.delete(getNative(generalKey(key)));
            redisTemplate.delete(getNative(activeKey(key)));
            LOGGER.debug("清除流程缓存, key = {}", key);
            return true;
        } catch (Exception e) {
            LOGGER.error("redis删除流程缓存错误,key=" + key, e);
            return isOK;
        }
    }

    /**
     * 用于清空所有流程缓存
     */
    public boolean removeAllElement() {
        try {

            // The pattern is the cache name, a colon and HZFLOW*, matched with the KEYS command
            // over the whole keyspace.
            Set<String> keys = redisTemplate.keys(getNative(ABOUT_FLOW_PATTERN));

            redisTemplate.delete(keys);

            LOGGER.debug("清空流程缓存!!!");
            return true;
        } catch (Exception e) {
            LOGGER.error("redis删除全部流程缓存错误", e);
            return false;
        }
    }

    /**
     * Same as clear, and always returns true.
     */
    public boolean removeAll() {
        clear();
        return true;
    }

    /**
     * 释放锁
     */
    public void unLock(String key) {
        // Deletes the raw, unprefixed key that lock set, through the template's key serializer; it
        // does not check which caller holds the lock.
        redisTemplate.delete(key);
        LOGGER.info("key = {} 解锁 ", key);
    }

    /**
     * 检查普通缓存是否已存在
     */
    public boolean generalKeyExists(String key) {
        boolean exists = false;
        try {
            // Failures are wrapped in HCacheException; elementKeyExists performs the same check.
            exists = redisTemplate.hasKey(getNative(generalKey(key)));
            return exists;
        } catch (Exception e) {
            throw new HCacheException(e);
        }

    }

    public boolean exist(String key) {
        // Checks the name-prefixed key used by get and put, with no general or active prefix.
        return redisTemplate.hasKey(getNative(key));
    }


    /**
     * 检查普通缓存是否已存在
     */
    public boolean elementKeyExists(String key) {
        try {
            return redisTemplate.hasKey(getNative(generalKey(key)));
        } catch (Exception e) {
            throw new HCacheException(e);
        }
    }


    /**
     * 检查激活缓存是否存在
     */
    public boolean activeKeyExists(String key) {
        boolean exists = false;
        try {
            exists = redisTemplate.hasKey(getNative(activeKey(key)));
            return exists;
        } catch (Exception e) {
            throw new HCacheException(e);
        }
    }


    /**
     * 忽略流程的名称，只要满足就加入Map
     * 获取所有的激活流程
     */
    public <T> Map<String, T> getActiveMapIgnoreName(Class<T> cls) {
        return getFlowMapCommon(cls, ACTIVE_KEY_PATTERN, CacheUnit.ACTIVE.key("", ""));
    }

    /**
     * 忽略流程的名称，只要满足就加入Map
     * 获取所有的流程
     */
    public <T> Map<String, T> getTotalMapIgnoreName(Class<T> cls) {
        return getFlowMapCommon(cls, GENERAL_KEY_PATTERN, CacheUnit.GENERAL.key("", ""));
    }

    /**
     * 忽略流程的名称
     * 获取所有的激活流程总记录数
     */
    public int getActiveCounterIgnoreName() {
        return getFlowCounter(ACTIVE_KEY_PATTERN);
    }

    /**
     * 忽略流程的名称
     * 获取所有流程的总记录数
     */
    public int getTotleCounterIgnoreName() {
        return getFlowCounter(GENERAL_KEY_PATTERN);
    }


    /**
     * 根据名称前缀查找激活流程Map
     */
    public <T> Map<String, T> getActiveMapByName(Class<T> cls) {
        // The ByName variants pass the same pattern and prefix as the IgnoreName ones, so they
        // return the same results.
        return getFlowMapCommon(cls, ACTIVE_KEY_PATTERN, CacheUnit.ACTIVE.key("", ""));
    }

    /**
     * 根据名称前缀查找激活流程Map
     */
    public <T> Map<String, T> getActiveMapByName(Class<T> cls, int page, int pagenum) {
        return getFlowMapCommon(cls, ACTIVE_KEY_PATTERN, CacheUnit.ACTIVE.key("", ""), page, pagenum);
    }


    /**
     * 根据名称前缀查找流程Map
     * 获取所有的流程
     */
    public <T> Map<String, T> getTotalMapByName(Class<T> cls) {
        return getFlowMapCommon(cls, GENERAL_KEY_PATTERN, CacheUnit.GENERAL.key("", ""));
    }

    /**
     * 根据名称前缀查找流程Map
     * 获取所有的流程
     */
    public <T> Map<String, T> getTotalMapByName(Class<T> cls, int page, int pagenum) {
        return getFlowMapCommon(cls, GENERAL_KEY_PATTERN, CacheUnit.GENERAL.key("", ""), page, pagenum);
    }


    /**
     * 根据名称前缀
     * 获取所有的激活流程总记录数
     */
    public int getActiveCounterByName() {
        return getFlowCounter(ACTIVE_KEY_PATTERN);
    }

    /**
     * 根据名称前缀
     * 获取所有流程的总记录数
     */
    public int getTotleCounterByName() {
        return getFlowCounter(GENERAL_KEY_PATTERN);
    }

    /**
     * 流程Map抽取出来的方法
     */
    private <T> Map<String, T> getFlowMapCommon(Class<T> cls, final String keyPattern, final String preReplace) {

        // Lists keys matching the cache name plus keyPattern and skips any removed since the
        // listing. Each value is decoded and stored under the text after the cache name and
        // preReplace; with name n and prefix P, n:Pabc maps to abc. Values are cast to T
        // unchecked, so a wrong cls only shows when the caller uses them.
        return redisTemplate.execute(new RedisCallback<Map<String, T>>() {
            public Map<String, T> doInRedis(RedisConnection redisConnection) throws DataAccessException {

                Map<String, T> map = Maps.newHashMap();

                Set<String> keys = redisTemplate.keys(getNative(keyPattern));

                if (keys == null || keys.isEmpty()) {
                    return map;
                }

                for (String elementKey : keys) {
                    byte[] keyBytes = redisTemplate.getStringSerializer().serialize(elementKey);
                    if (redisConnection.exists(keyBytes)) {
                        byte[] valueBytes = redisConnection.get(keyBytes);

                        Object obj = hessian2Deserialize(valueBytes);

                        String newPreReplace = getNative(preReplace);
                        // Takes the substring from where the prefix occurs, then removes every
                        // occurrence of it, so a prefix repeated later in the key also disappears.
                        String key = elementKey.substring(elementKey.indexOf(newPreReplace)).replace(newPreReplace, "");
                        map.put(key, (T) obj);
                    }

                }

                return map;
            }
        });

    }

    /**
     * 流程Map抽取出来的方法（分页）
     */
    private <T> Map<String, T> getFlowMapCommon(Class<T> cls, final String keyPattern, final String preReplace, final int page, final int pagenum) {

        return redisTemplate.execute(new RedisCallback<Map<String, T>>() {
            public Map<String, T> doInRedis(RedisConnection redisConnection) throws DataAccessException {

                Map<String, T> map = Maps.newHashMap();

                Set<String> keys = redisTemplate.keys(getNative(keyPattern));

                if (keys == null || keys.isEmpty()) {
                    return map;
                }

                // Page numbers start at 1: page 2 with pagenum 10 gives start 10 and end 20,
                // keeping the 11th to 20th existing keys in the key set's iteration order.
                int start = (page - 1) * pagenum;
                int end = (page) * pagenum;
                int num = -1;
                for (String elementKey : keys) {
                    byte[] keyBytes = redisTemplate.getStringSerializer().serialize(elementKey);
                    // num counts only keys that still exist, starting from 0; the && short-circuit
                    // keeps it from advancing for missing keys.
                    if (redisConnection.exists(keyBytes) && ++num >= start) {

                        if (num >= end) {
                            // Returns as soon as the first key past the page is reached, so later
                            // values are never read.
                            return map;
                        }
                        byte[] valueBytes = redisConnection.get(keyBytes);

                        Object obj = hessian2Deserialize(valueBytes);

                        String newPreReplace = getNative(preReplace);
                        String key = elementKey.substring(elementKey.indexOf(newPreReplace)).replace(newPreReplace, "");
                        map.put(key, (T) obj);
                    }

                }

                return map;
            }
        });

    }


    @SuppressWarnings("unchecked")
    private int getFlowCounter(final String pattern) {

        // If KEYS fails, the error is logged and this empty set yields 0.
        Set<String> keySet = Collections.emptySet();
        try {
            keySet = redisTemplate.keys(getNative(pattern));
        } catch (Exception e) {
            LOGGER.error("redis获取流程总数错误", e);
        }
        return keySet.size();
    }

    public static IHZSerializer<Object> getSerializer() {
        return serializer;
    }

    /**
     * Replaces the serializer for every instance, including ones already created.
     */
    public static void setSerializer(IHZSerializer<Object> serializer) {
        HRedisCache.serializer = serializer;
    }
}
