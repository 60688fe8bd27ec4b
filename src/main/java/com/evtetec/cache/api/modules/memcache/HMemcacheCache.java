/*
 * Backs a named cache with a memcached client in two ways: the IHCache methods store serializer
 * strings under name~key, while the overloaded put, getElement and queue methods store raw objects
 * under keys built by CacheUnit. A per-key FIFO of QueueItem entries lives in memcached under the
 * QUEUE lock key. putElement appends to it with add-then-CAS, pollElement spins until the caller's
 * entry reaches the head, and removeElement or timeout cleanup drops entries, each retrying on CAS
 * conflicts. The map and counter methods find keys by walking memcached slab dumps through keySet,
 * and delete active keys whose general entry has gone.
 */
package com.evtetec.cache.api.modules.memcache;

import com.whalin.MemCached.MemCachedClient;
import com.evtetec.cache.CacheUnit;
import com.evtetec.cache.api.IHCache;
import com.evtetec.cache.api.service.IHZSerializer;
import com.evtetec.cache.api.service.serializers.HJsonSerializer;
import com.google.common.base.Splitter;
import com.evtetec.profile.AppConfig;
import com.schooner.MemCached.MemcachedItem;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HMemcacheCache implements IHCache {

    private static Logger logger = LoggerFactory.getLogger(HMemcacheCache.class);

    /**
     * Static, so every instance shares one serializer, and setSerializer swaps it for all of them;
     * only the IHCache get and put go through it.
     */
    private static IHZSerializer<String> serializer = new HJsonSerializer();

    private String name;

    private MemCachedClient client;

    public HMemcacheCache(String name, MemCachedClient client) {
        this.name = name;
        this.client = client;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Joins the cache name and key with a tilde, e.g. name "user" and key "42" give "user~42";
     * only the IHCache methods use this scheme.
     */
    private String nativeKey(String key) {
        return name + "~" + key;
    }

    @Override
    public Object get(String key) {
        // Reads the string written by put(String, Object, Long) and turns it back into an object;
        // what a missing key yields depends on the serializer.
        return serializer.deserialize((String) client.get(nativeKey(key)));
    }

    @Override
    public void put(String key, Object value, Long timeout) {
        // A null timeout falls back to default.cache.time from the cache profile.
        if (timeout == null) {
            timeout = AppConfig.getLong("cache", "default.cache.time");
        }

        String nativeKey = nativeKey(key);
        // The timeout is taken as seconds and wrapped as milliseconds, so a timeout of 60 becomes
        // new Date(60000).
        Date expiryDate = new Date(timeout * 1000);
        client.set(nativeKey, serializer.serialize(value), expiryDate);
    }

    @Override
    public boolean exist(String key) {
        return client.keyExists(nativeKey(key));
    }

    @Override
    public void evict(String key) {
        client.delete(nativeKey(key));
    }

    @Override
    public void clear() {
        // flushAll empties every key on the connected servers, not only those under this cache's
        // name.
        client.flushAll();
    }

    /**
     * 添加非阻塞、无锁缓存 key 必须唯一
     *
     * @param key
     * @param obj
     * @return
     */
    public boolean put(String key, Object obj) {
        // Stores the raw object with no serializer and no expiry date.
        String genkey = CacheUnit.GENERAL.key(name, key);
        if (logger.isDebugEnabled()) {
            logger.debug("key {" + genkey + "} 存入内存");
        }
        return client.set(genkey, obj);
    }

    /**
     * 添加非阻塞、无锁缓存 （比put(String key,Object obj)增加了一个时间限制） key 必须唯一
     *
     * @param key        唯一键值
     * @param obj        存入内存对象
     * @param expiryTime 有效时间（分）
     * @return
     */
    public boolean put(String key, Object obj, int expiryTime) {
        String genkey = CacheUnit.GENERAL.key(name, key);
        // Minutes become milliseconds, e.g. 5 gives new Date(300000); the other minute-based
        // methods convert the same way.
        Date expiryDate = new Date(expiryTime * 60 * 1000);
        if (logger.isDebugEnabled()) {
            logger.debug("key {" + genkey + "} 存入内存,有效时间 {" + expiryDate + "}");
        }
        return client.set(genkey, obj, expiryDate);
    }

    /**
     * 添加非阻塞、无锁缓存 （比put(String key,Object obj)增加了一个时间限制） key 必须唯一
     *
     * @param key        唯一键值
     * @param obj        存入内存对象
     * @param expiryTime 有效时间（分）
     * @return
     */
    public boolean put(String key, Object obj, int expiryTime, long casNo) {
        String genkey = CacheUnit.GENERAL.key(name, key);
        Date expiryDate = new Date(expiryTime * 60 * 1000);
        // cas writes only if the key's CAS value still equals casNo, which the caller must have
        // taken from an earlier gets; otherwise nothing is written and false comes back.
        boolean isCas = client.cas(genkey, obj, expiryDate, casNo);
        if (logger.isDebugEnabled()) {
            logger.debug("key {" + genkey + "} 存入内存,有效时间 {" + expiryDate + "} srcCas {" + casNo + "}");
        }
        return isCas;
    }

    /**
     * 存入简单缓存，key 必须唯一
     *
     * @param key        内存键
     * @param obj        存入内存对象
     * @param expiryTime 有效时间（分）
     * @param isActive   是否为激活状态
     * @return
     */
    public boolean put(String key, Object obj, int expiryTime, boolean isActive) {
        String generalKey = CacheUnit.GENERAL.key(name, key);
        String activeKey = CacheUnit.ACTIVE.key(name, key);
        Date expiryDate = new Date(expiryTime * 60 * 1000);
        // The general entry is always written, and its result alone is returned, whatever happens
        // to the active copy.
        boolean generalOk = client.set(generalKey, obj, expiryDate);
        logger.info("key 为 {" + generalKey + "} 存入内存,有效时间 {" + expiryTime + "} 状态 {" + isActive + "} ");
        // An active item gets a second copy under the ACTIVE key with the same expiry, which
        // getActiveMap and getActiveCounter later scan; an inactive one has that copy removed.
        if (isActive) {
            client.set(activeKey, obj, expiryDate);
        } else {
            client.delete(activeKey);
            logger.info("key 为 {" + activeKey + "} 从活动列表中删除 ");
        }
        return generalOk;
    }

    /**
     * Enqueues the object's toString id under key, then re-reads the queue on each pass without
     * pausing until that entry is at the head; returns true then, and false if the queue is gone
     * or empty or 30 seconds have passed.
     */
    public boolean pollElement(String key, Object object) {
        putElement(key, object, HMemcacheCacheManager.DEFAULT_EXPIRY_TIME);
        boolean isOK = false;
        long begin = System.currentTimeMillis();
        String queueLockKey = CacheUnit.QUEUE.lockKey(name, key);
        do {
            // 判断内存队列头元素是否为本队列头元素
            BlockingQueue<QueueItem> queue = (LinkedBlockingQueue<QueueItem>) client.get(queueLockKey);
            // A missing or empty queue means the entry was already removed or the queue key
            // expired.
            QueueItem item = queue == null ? null : queue.peek();
            if (item == null) {
                // 队列已过期或已清空，本对象不在队列中
                logger.info("队列 {" + queueLockKey + "} 为空，对象 {" + object + "} 不在队列中");
                return false;
            }
            // A timed-out head is removed so the entries behind it can advance; the next pass
            // re-reads the queue.
            if (item.isTimeOut()) {
                // 头元素已超时，从队列中移除
                logger.info("队列 {" + queueLockKey + "} 元素 {" + item.getItemId() + "} 超时，请求移除队列");
                removeTimeOutElement(key, item.getItemId());
            } else {
                // 如果头元素不是本对象超时判断本对象排队时间是否超过了30秒
                isOK = item.getItemId().equals(object.toString());
                long end = System.currentTimeMillis();
                // The 30-second limit is checked only when the head is live, and it is checked
                // even after a match, so a match found after 30 s still returns false.
                if ((end - begin) >= (1000 * 30)) {
                    logger.info("判断 key {" + key + "} 值对象 Object {" + object + "}  队列头元素超时 30s");
                    return false;
                }
            }
        } while (!isOK);
        return isOK;
    }

    /**
     * Appends the object's id to the queue under the QUEUE lock key, creating the queue if absent;
     * returns true only when this call created the queue, false when it appended to an existing
     * one.
     */
    public boolean putElement(String key, Object object, int expiryTime) {
        String queueLockKey = CacheUnit.QUEUE.lockKey(name, key);
        MemcachedItem item = client.gets(queueLockKey);
        BlockingQueue<QueueItem> queue = null;
        // The entry's hold window is DEFAULT_TIMEOUT minutes, set by HMemcacheCacheManager.init.
        QueueItem queueItem = new QueueItem(object.toString(), HMemcacheCacheManager.DEFAULT_TIMEOUT);
        // An existing queue is only read here; the entry is added to it later through the CAS
        // path.
        if (item != null) {
            queue = (LinkedBlockingQueue<QueueItem>) item.getValue();
        } else {
            queue = new LinkedBlockingQueue<>();
            putItem(queueItem, queue);
        }
        Date queueDate = new Date(expiryTime * 60 * 1000);
        // add writes only if the key is absent, so two clients creating the queue at once cannot
        // both win; the loser drops its local queue and falls through to the CAS append below.
        boolean isOK = client.add(queueLockKey, queue, queueDate);
        if (!isOK) {
            // 内存中已经存在队列， 需要锁操作
            MemcachedItem itemTmp = client.gets(queueLockKey);
            // The fresh CAS value lets queueAddItem detect a change between this read and its own.
            long casUnique = itemTmp.getCasUnique();
            queueAddItem(queueLockKey, queueItem, casUnique, isOK);
        } else {
            logger.info("初始化 key 为 {" + queueLockKey + "} 内存队列 ");
        }
        return isOK;
    }

    /**
     * 获取key为 key 的值对象
     *
     * @param key
     * @return
     */
    public Object getElement(String key) {
        String genkey = CacheUnit.GENERAL.key(name, key);
        if (logger.isDebugEnabled()) {
            logger.debug(name + "  :  获取内存 key {" + genkey + "} 值对象 " + " == " + Thread.currentThread().getName());
        }
        return client.get(genkey);
    }

    /**
     * 获取key为 key 的值对象
     *
     * @param key
     * @return
     */
    public <T> T getElement(String key, Class<T> cls) {
        String genkey = CacheUnit.GENERAL.key(name, key);
        if (logger.isDebugEnabled()) {
            logger.debug("获取内存 key {" + genkey + "} 值对象");
        }
        // The cast is unchecked, so a stored value of another type fails only where the caller
        // uses the result.
        return (T) client.get(genkey);
    }

    /**
     * Re-reads the queue and appends only if its CAS value still matches the one given; on a
     * mismatch or a failed cas it calls itself with the newer value and keeps retrying until a
     * write lands. synchronized covers only this instance, so clients in other processes are held
     * off by cas alone.
     */
    private synchronized void queueAddItem(String queueLockKey, QueueItem item, long casUnique, boolean isOK) {
        MemcachedItem itemTmp = client.gets(queueLockKey);
        BlockingQueue<QueueItem> queue = (LinkedBlockingQueue<QueueItem>) itemTmp.getValue();

        long newCasUnique = itemTmp.getCasUnique();
        if (casUnique == newCasUnique) {
            putItem(item, queue);
            isOK = client.cas(queueLockKey, queue, newCasUnique);
            if (!isOK) {
                // 比较并设置失败（队列已被其他客户端修改），重新读取后再加入
                queueAddItem(queueLockKey, item, newCasUnique, isOK);
                return;
            }
            logger.info("key 为 {" + queueLockKey + "} 队列元素 {" + item.getItemId() + "} 存入队列 size " + queue.size());
            return;
        } else {
            queueAddItem(queueLockKey, item, newCasUnique, isOK);
            return;
        }
    }

    /**
     * An interrupt while adding is logged and swallowed, and the item is left out of the queue.
     */
    private void putItem(QueueItem item, BlockingQueue<QueueItem> queue) {
        try {
            queue.put(item);
        } catch (InterruptedException e) {
            logger.info("内存队列增加元素异常");
            e.printStackTrace();
        }
    }

    /**
     * Removes every queued entry whose id equals obj.toString(), one per pass, re-reading the
     * queue after each removal until none is left or the queue is empty or gone.
     */
    public void removeElement(String key, Object obj) {
        String queueLockKey = CacheUnit.QUEUE.lockKey(name, key);
        // The one-argument QueueItem serves only as a probe, since equality compares ids alone.
        QueueItem queueItem = new QueueItem(obj.toString());
        while (true) {
            MemcachedItem memItem = client.gets(queueLockKey);
            if (memItem == null) {
                return;
            }
            BlockingQueue<QueueItem> queue = (LinkedBlockingQueue<QueueItem>) memItem.getValue();
            long casUnique = memItem.getCasUnique();
            if (null != queue && !queue.isEmpty()) {
                if (!queue.contains(queueItem)) {
                    return;
                }
                queueDeleteItem(queueLockKey, queueItem, casUnique);
            } else {
                return;
            }
        }
    }

    /**
     * Removes a single entry with this id, for pollElement when the head has timed out; does
     * nothing if the queue is missing or empty.
     */
    private void removeTimeOutElement(String key, Object obj) {
        String queueLockKey = CacheUnit.QUEUE.lockKey(name, key);
        MemcachedItem memItem = client.gets(queueLockKey);
        if (memItem != null) {
            long casUnique = memItem.getCasUnique();
            BlockingQueue<QueueItem> queue = (LinkedBlockingQueue<QueueItem>) memItem.getValue();
            if (null != queue && !queue.isEmpty()) {
                QueueItem queueItem = new QueueItem(obj.toString());
                queueDeleteItem(queueLockKey, queueItem, casUnique);
            }
        }
    }

    /**
     * Same retry scheme as queueAddItem: remove only against a matching CAS value, and on any
     * mismatch or failed cas start over from a fresh read.
     */
    private synchronized void queueDeleteItem(String queueLockKey, QueueItem item, long casUnique) {
        MemcachedItem memItem = client.gets(queueLockKey);
        BlockingQueue<QueueItem> queue = (LinkedBlockingQueue<QueueItem>) memItem.getValue();
        long newCasUnique = memItem.getCasUnique();
        if (casUnique == newCasUnique) {
            // remove drops the first entry with an equal id.
            queue.remove(item);
            if (!client.cas(queueLockKey, queue, newCasUnique)) {
                // 比较并设置失败（队列已被其他客户端修改），重新读取后再移除
                queueDeleteItem(queueLockKey, item, newCasUnique);
                return;
            }
            logger.info("key 为 {" + queueLockKey + "} 内存队列 {" + item.getItemId() + "} 元素移除 size " + queue.size());
            return;
        } else {
            queueDeleteItem(queueLockKey, item, newCasUnique);
            return;
        }
    }

    /**
     * Always reports failure; nothing is unlocked.
     */
    public boolean unlock(String key) {
        logger.error("内存中 key {" + key + "} 进行强制解锁,结果： false");
        return false;
    }


    /**
     * Deletes the value and the queue together with their lock keys; the queue itself lives under
     * the QUEUE lock key. The ACTIVE copy is not deleted here, but getActiveMap removes it once
     * its general entry is gone.
     */
    public boolean remove(String key) {
        client.delete(CacheUnit.GENERAL.key(name, key));
        client.delete(CacheUnit.GENERAL.lockKey(name, key));
        client.delete(CacheUnit.QUEUE.key(name, key));
        client.delete(CacheUnit.QUEUE.lockKey(name, key));
        return true;
    }

    public boolean removeAll() {
        return client.flushAll();
    }

    /**
     * Takes a full memcached key as it stands, unlike the methods that add the cache prefix; the
     * map methods pass keys already built by CacheUnit.
     */
    public boolean keyExists(String key) {
        return client.keyExists(key);
    }

    public boolean activeKeyExists(String key) {
        return client.keyExists(CacheUnit.ACTIVE.key(name, key));
    }

    public int getActiveCounter() {
        // The ACTIVE key for an empty id serves as the prefix shared by all of this cache's active
        // keys.
        String activeKey = CacheUnit.ACTIVE.key(name, "");
        // Counts every active key the slab dumps list, including stale ones that getActiveMap
        // would delete.
        Set<String> keySet = keySet(-1, activeKey);
        return keySet == null ? 0 : keySet.size();
    }

    public int getTotleCounter() {
        // Loads every general value only to count them, deleting missing keys along the way.
        Map<String, Object> activeData = getTotleMap();
        int iTotal = 0;
        if (null != activeData && !activeData.isEmpty()) {
            iTotal = activeData.size();
        }
        return iTotal;
    }

    /**
     * Returns active items under their original ids, reading each value from its general entry; an
     * active key whose general entry is gone is deleted, so the map holds only items still stored.
     */
    public Map<String, Object> getActiveMap() {
        Set<String> keySet = keySet(-1, CacheUnit.ACTIVE.key(name, ""));
        Map<String, Object> map = null;

        if (null != keySet) {
            map = new HashMap<>();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String workId = getActiveKey(key);
                String generalKey = CacheUnit.GENERAL.key(name, workId);
                if (keyExists(generalKey)) {
                    Object obj = client.get(generalKey);
                    map.put(workId, obj);
                } else {
                    client.delete(key);
                    iterator.remove();
                }
            }
        }
        return map;
    }

    public Map<String, Object> getActiveMap(int page, int pagenum) {
        Set<String> keySet = keySet(-1, CacheUnit.ACTIVE.key(name, ""));
        Map<String, Object> map = null;
        if (null != keySet) {
            map = new HashMap<>();
            Iterator<String> iterator = keySet.iterator();
            // Pages are 1-based over live entries only, because num counts just those whose
            // general key exists: page 2 of size 10 gives start 10 and end 20 and keeps entries 10
            // to 19. Order follows the HashSet, so pages need not be stable between calls.
            int start = (page - 1) * pagenum;
            int end = page * pagenum;
            int num = -1;
            while (iterator.hasNext()) {
                String key = iterator.next();
                String workId = getActiveKey(key);
                String generalKey = CacheUnit.GENERAL.key(name, workId);
                if (!keyExists(generalKey)) {
                    client.delete(key);
                    iterator.remove();
                } else if (++num < start) {
                    continue;
                } else if (num >= end) {
                    break;
                } else {
                    Object obj = client.get(generalKey);
                    map.put(workId, obj);
                }
            }
        }
        return map;
    }

    /**
     * Strips the ACTIVE prefix when present; otherwise it assumes a GENERAL prefix and cuts that
     * many characters, e.g. a general prefix of length 8 turns a 10-character key into its last 2
     * characters.
     */
    private String getActiveKey(String key) {
        // 去掉 CacheUnit 的激活或通用前缀，得到原始的key
        String activePrefix = CacheUnit.ACTIVE.key(name, "");
        return key.startsWith(activePrefix) ? key.substring(activePrefix.length()) : key.substring(CacheUnit.GENERAL.key(name, "").length());
    }

    /**
     * Works like getActiveMap but over general keys, reading each value straight from the listed
     * key.
     */
    public Map<String, Object> getTotleMap() {
        Set<String> keySet = keySet(-1, CacheUnit.GENERAL.key(name, ""));
        Map<String, Object> map = null;
        if (null != keySet) {
            map = new HashMap<>();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (keyExists(key)) {
                    Object obj = client.get(key);
                    String mapKey = getActiveKey(key);
                    map.put(mapKey, obj);
                } else {
                    client.delete(key);
                    iterator.remove();
                }
            }
        }
        return map;
    }

    public Map<String, Object> getTotleMap(int page, int pagenum) {
        Set<String> keySet = keySet(-1, CacheUnit.GENERAL.key(name, ""));
        Map<String, Object> map = null;
        if (null != keySet) {
            map = new HashMap<>();
            Iterator<String> iterator = keySet.iterator();
            // Paging works as in getActiveMap(int, int).
            int start = (page - 1) * pagenum;
            int end = page * pagenum;
            int num = -1;
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!keyExists(key)) {
                    client.delete(key);
                    iterator.remove();
                } else if (++num < start) {
                    continue;
                } else if (num >= end) {
                    break;
                } else {
                    Object obj = client.get(key);
                    String mapKey = getActiveKey(key);
                    map.put(mapKey, obj);
                }
            }
        }
        return map;
    }

    /**
     * 获取所有以 pixReg 开头的Key
     *
     * @param limit
     * @param pixReg
     * @return
     */
    private Set<String> keySet(int limit, String pixReg) {
        Set<String> keys = new HashSet<>();
        Map<String, Map<String, String>> statsItems = client.statsItems();
        if (statsItems == null || statsItems.isEmpty()) {
            return keys;
        }
        Map<String, Integer> dumps = getDumps(statsItems);
        if (dumps.isEmpty()) {
            return keys;
        }
        for (Map.Entry<String, Integer> dump : dumps.entrySet()) {
            int iDump = dump.getValue();
            Map<String, Map<String, String>> cacheDumps = client.statsCacheDump(iDump, Integer.MAX_VALUE);
            for (Map.Entry<String, Map<String, String>> cacheDump : cacheDumps.entrySet()) {
                Map<String, String> mapKeys = cacheDump.getValue();
                for (Map.Entry<String, String> key : mapKeys.entrySet()) {
                    String k = key.getKey();
                    k = decode(k);
                    if ((k != null) && (!k.trim().equals(""))) {
                        if ((pixReg == null) || ((pixReg != null) && (k.startsWith(pixReg)))) {
                            keys.add(k);
                        }
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Stat names look like items:<slab>:<field>; each name whose field starts with "number" adds
     * its slab id, e.g. items:5:number yields 5. Keying by the id string merges the same slab
     * reported by several servers.
     */
    private Map<String, Integer> getDumps(Map<String, Map<String, String>> statsItems) {
        Map<String, Integer> dumps = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> statsItem : statsItems.entrySet()) {
            Map<String, String> items = statsItem.getValue();
            for (Map.Entry<String, String> item : items.entrySet()) {
                String itemName = item.getKey();
                String[] itemAtt = itemName.split(":");
                if (itemAtt[2].startsWith("number")) {
                    dumps.put(itemAtt[1], Integer.parseInt(itemAtt[1]));
                }
            }
        }
        return dumps;
    }

    /**
     * On a decoding error the key is returned unchanged and a warning is logged.
     */
    private String decode(String k) {
        try {
            k = URLDecoder.decode(k, "UTF-8");
        } catch (Exception ex) {
            logger.warn("keySet(int, String) - exception ignored", ex);
        }
        return k;
    }

    public static IHZSerializer<String> getSerializer() {
        return serializer;
    }

    /**
     * Replaces the shared serializer for every instance, including those already created.
     */
    public static void setSerializer(IHZSerializer<String> serializer) {
        HMemcacheCache.serializer = serializer;
    }
}
