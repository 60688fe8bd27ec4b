/*
 * Process-wide store of running instances in two concurrent maps keyed by instance ID: one holds
 * the object, the other its tenant. put writes both maps and remove clears both. The per-tenant
 * listing walks the tenant map and looks up each ID in the instance map, skipping any ID whose
 * instance is already gone.
 */
package com.evtetec.wf.core.mem;

import com.evtetec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流程引擎内存中运行的流程实例，按租户列出、按ID移除
 */
public class MemCacheUtil {

	/** 流程实例ID → 实例 */
	private static final Map<String, Object> WORKS = new ConcurrentHashMap<>();
	/** 流程实例ID → 租户 */
	private static final Map<String, String> TENANTS = new ConcurrentHashMap<>();

	public static void put(String workid, String tenantid, Object work) {
		WORKS.put(workid, work);
		// A null tenant is stored as an empty string because ConcurrentHashMap rejects null
		// values. Such instances match only a tenant argument of "".
		TENANTS.put(workid, tenantid == null ? "" : tenantid);
	}

	public static Object get(String workid) {
		// Guards against null because ConcurrentHashMap.get throws on a null key.
		return workid == null ? null : WORKS.get(workid);
	}

	public static void remove(String workid) {
		WORKS.remove(workid);
		TENANTS.remove(workid);
	}

	/**
	 * 全部运行中的流程实例
	 */
	public static List<Object> loadMemData() {
		// A snapshot copy, so later puts and removes do not change the returned list.
		return new ArrayList<>(WORKS.values());
	}

	/**
	 * 租户运行中的流程实例
	 */
	public static List<Object> loadMemData(String tenantid) {
		List<Object> works = new ArrayList<>();
		for (Map.Entry<String, String> entry : TENANTS.entrySet()) {
			Object work = WORKS.get(entry.getKey());
			// The instance is checked again because a concurrent remove can run between the two
			// map reads. A null tenantid argument matches nothing.
			if (entry.getValue().equals(tenantid) && work != null) {
				works.add(work);
			}
		}
		return works;
	}

	/**
	 * 移除以","分隔的流程实例
	 */
	public static void removeByWorkidsForFlex(String workids) {
		if (StringUtil.hasValue(workids)) {
			// Empty segments, as in "a,,b", trim to "" and removing them has no effect.
			for (String workid : workids.split(",")) {
				remove(workid.trim());
			}
		}
	}
}
