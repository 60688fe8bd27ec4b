/*
 * Runs against the started application with a PER_CLASS lifecycle, so the non-static BeforeAll can
 * turn on memcache and ehcache in the shared "cache" profile and start HCacheInit once before any
 * test. Each step picks a backend by setting cache.type in that same Properties object, and the
 * tests rely on the cache clients reading it at each call. The tests cover key/value and tenant
 * caches on four backends, sharing and expiry on the Redis and memcache servers, the instance
 * store, annotation caching, and configuration checks. AfterAll returns the profile to guava with
 * memcache and ehcache off.
 */
package com.evtetec.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.cache.api.HCacheClient;
import com.evtetec.cache.api.HCacheManagerFactory;
import com.evtetec.cache.api.HTenantCacheClient;
import com.evtetec.cache.api.exception.HCacheException;
import com.evtetec.cache.api.modules.redis.HRedisCacheManager;
import com.evtetec.cache.api.service.HCacheProperties;
import com.evtetec.cache.init.HCacheInit;
import com.evtetec.cache.memcached.IMemcached;
import com.evtetec.cache.memcached.MemcachedFactory;
import com.evtetec.exception.HorizonException;
import com.evtetec.profile.AppConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import redis.clients.jedis.Jedis;

/**
 * 各缓存后端（guava、ehcache、redis、memcache）上的租户缓存、注解缓存与实例缓存
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CacheTest {

	/**
	 * The test treats loads() as the number of load calls that were not served from the cache.
	 */
	@Autowired
	private CachedFlowDefinitions flowDefinitions;

	private static Properties cache() {
		// The live profile object is returned, so setProperty here changes the settings the
		// running clients see.
		return AppConfig.getProfile("cache");
	}

	@BeforeAll
	void enableAllBackends() {
		cache().setProperty("memcache.enable", "true");
		cache().setProperty("ehcache.enable", "true");
		new HCacheInit().start();
	}

	@AfterAll
	void restore() {
		cache().setProperty("cache.type", "guava");
		cache().setProperty("memcache.enable", "false");
		cache().setProperty("ehcache.enable", "false");
	}

	@Test
	void keyValueCacheOnEveryBackend() throws Exception {
		for (String type : new String[] { "guava", "ehcache", "redis", "memcache" }) {
			cache().setProperty("cache.type", type);
			// A fresh HashMap is compared with assertEquals, so equality is checked after whatever
			// storage round trip the backend does.
			Map<String, Integer> value = new HashMap<>(Collections.singletonMap("a", 1));
			HCacheClient.put("k1", value);
			assertEquals(value, HCacheClient.get("k1"), type);
			assertTrue(HCacheClient.keyExists("k1"), type);
			// The entry must also be visible through CacheFactory, so both clients must use the
			// same store.
			assertEquals(value, CacheFactory.getCache().get("k1", Map.class), type);
			HCacheClient.remove("k1");
			assertFalse(HCacheClient.keyExists("k1"), type);

			// Tenant entries are scoped by tenant and name: t3 must not see t2's entry, and
			// clearing t2/flow removes it.
			HTenantCacheClient.put("t2", "flow", "a", "x", 60L);
			assertEquals("x", HTenantCacheClient.get("t2", "flow", "a"), type);
			assertNull(HTenantCacheClient.get("t3", "flow", "a"), type);
			HTenantCacheClient.clear("t2", "flow");
			assertNull(HTenantCacheClient.get("t2", "flow", "a"), type);
		}
	}

	@Test
	void sharedServersAreReadByOtherClientsAndExpire() throws Exception {
		cache().setProperty("cache.type", "redis");
		// Both puts use a timeout of 1, and after the 2500 ms sleep the test expects neither
		// backend to return a value.
		HCacheClient.put("shared", "v1", 1L);
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// A raw Jedis client shows the key is on the real Redis server; the wildcards allow
			// any prefix the cache client adds.
			assertFalse(jedis.keys("*shared*").isEmpty());
		}
		cache().setProperty("cache.type", "memcache");
		HCacheClient.put("shared", "v2", 1L);
		Thread.sleep(2500);
		assertNull(HCacheClient.get("shared"));
		cache().setProperty("cache.type", "redis");
		assertNull(HCacheClient.get("shared"));
	}

	@Test
	void instanceStoreOnRedisAndMemcache() {
		for (String type : new String[] { "redis", "memcache" }) {
			cache().setProperty("cache.type", type);
			IMemcached store = MemcachedFactory.newInstance().getMemoryCache("works", "system");
			// Clearing first makes the counters start from zero whatever earlier runs left.
			store.removeAll();
			// Only the put flagged true joins the active set, so after two puts the total is 2 and
			// the active count is 1.
			assertTrue(store.put("w1", "instance-1", 5, true), type);
			assertTrue(store.put("w2", "instance-2", 5, false), type);
			assertEquals(Collections.singletonMap("w1", "instance-1"), store.getActiveMap(), type);
			assertEquals(2, store.getTotleMap().size(), type);
			assertEquals(1, store.getActiveCounter(), type);
			assertEquals(2, store.getTotleCounter(), type);
			assertTrue(store.keyExists("w2"), type);
			assertTrue(store.activeKeyExists("w1"), type);
			assertFalse(store.activeKeyExists("w2"), type);
			assertEquals("instance-1", store.get("w1"), type);
			store.unLock("w1");
			assertEquals("instance-2", store.get("w2", String.class), type);
			// A put without a timeout must also be readable.
			assertTrue(store.put("w3", "no-timeout"), type);
			assertEquals("no-timeout", store.get("w3", String.class), type);
			// 同一个键在有效时间内再次存入，存入的是新值
			assertTrue(store.put("w4", "first", 5), type);
			assertTrue(store.put("w4", "second", 5), type);
			assertEquals("second", store.get("w4", String.class), type);
			// remove returns true for an existing key, after which keyExists is false.
			assertTrue(store.remove("w2"), type);
			assertFalse(store.keyExists("w2"), type);
		}
		IMemcached queue = MemcachedFactory.newInstance().getMemoryCache("queue", "system");
		queue.putElement("q", "first", 5);
		queue.putElement("q", "second", 5);
		// pollElement finds "first", which was queued before "second" under the same key.
		assertTrue(queue.pollElement("q", "first"));
		// 非字符串的对象按其字符串形式排队
		assertTrue(queue.pollElement("n", 7));

		cache().setProperty("cache.type", "guava");
		// Guava has no instance store, so asking for one throws HorizonException.
		assertThrows(HorizonException.class, () -> MemcachedFactory.newInstance().getMemoryCache("works", "system"));
	}

	@Test
	void annotationsCacheAndEvict() {
		cache().setProperty("cache.type", "guava");
		// Counting from the current value ignores loads made by other tests: the second load of
		// "7" comes from the cache (+1), and after evict it loads again (+2).
		int before = flowDefinitions.loads();
		assertEquals("flow-7", flowDefinitions.load("7"));
		assertEquals("flow-7", flowDefinitions.load("7"));
		assertEquals(before + 1, flowDefinitions.loads());
		flowDefinitions.evict("7");
		assertEquals("flow-7", flowDefinitions.load("7"));
		assertEquals(before + 2, flowDefinitions.loads());
	}

	@Test
	void missingEnableKeyIsRefused() {
		Map<String, String> param = new HashMap<>();
		// A parameter map without the enable key is refused with HCacheException.
		assertThrows(HCacheException.class, () -> CacheType.GUAVA.doWithManager(param));
		assertTrue(HCacheManagerFactory.currentTypes().contains("redis"));

		// 没有配置密码的redis不认证
		Properties noPassword = (Properties) cache().clone();
		// Removing the key from a clone leaves the shared profile's password in place for the
		// other tests.
		noPassword.remove("redis.passWord");
		HRedisCacheManager manager = new HRedisCacheManager(new HCacheProperties(noPassword));
		manager.init();
		// hasKey on a missing key returning false shows the connection works without
		// authentication; destory then releases the manager.
		assertFalse(manager.getRedisTemplate().hasKey("no-such-key"));
		manager.destory();
	}
}
