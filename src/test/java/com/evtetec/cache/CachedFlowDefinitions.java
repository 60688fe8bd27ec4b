/*
 * Caches load results in cache flowDef under 'def_' plus the id, and evict drops that same key;
 * loads() reports how many times the load body has actually run.
 */
package com.evtetec.cache;

import com.evtetec.cache.api.annotation.HCacheEvict;
import com.evtetec.cache.api.annotation.HCacheable;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

/**
 * 测试用的被缓存组件：由组件扫描注册，经 PointCuts 切面代理
 */
@Component
public class CachedFlowDefinitions {
	private final AtomicInteger loads = new AtomicInteger();

	public int loads() {
		return loads.get();
	}

	@HCacheable(value = "flowDef", key = "'def_'+#id")
	public String load(String id) {
		loads.incrementAndGet();
		return "flow-" + id;
	}

	@HCacheEvict(value = "flowDef", key = "'def_'+#id")
	public void evict(String id) {
	}
}
