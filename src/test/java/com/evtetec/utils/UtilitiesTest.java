/*
 * Plain unit checks, with no application context, of StringUtil2 prefix splitting and joining,
 * ReflectHelper field access and instantiation, and three fastjson serialization filters used
 * together.
 */
package com.evtetec.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.evtetec.core.common.entity.TreeEntity;
import com.evtetec.exception.extend.InitException;
import com.evtetec.utils.json.filters.LowerUpperKeyFilter;
import com.evtetec.utils.json.filters.Null2EmptyValueFilter;
import com.evtetec.utils.json.filters.PropertiesFilter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 带前缀的字符串拆分、反射工具、fastjson 过滤器
 */
class UtilitiesTest {

	@Test
	void splitWithPrefix() {
		// Items are trimmed and get the prefix only when it is missing, so " b" becomes "/b" while
		// "/c" stays "/c".
		assertEquals(Arrays.asList("/a", "/b", "/c"), StringUtil2.splitAddPreFix("a, b,/c", ",", "/"));
		// The leading prefix is stripped from each item.
		assertEquals(Arrays.asList("a", "b"), StringUtil2.splitTrimPreFix("/a,/b", ",", "/"));
		// "/b" already carries the prefix, so it is not doubled.
		assertEquals("/a;/b", StringUtil2.addPreFixAndJoin(Arrays.asList("a", "/b"), ";", "/"));
	}

	@Test
	void reflection() throws Exception {
		TreeEntity entity = new TreeEntity("1", "n");
		ReflectHelper.setFieldValue(entity, "parentId", "p");
		assertEquals("p", entity.getParentId());
		assertEquals("1", ReflectHelper.getFieldValue(entity, "id"));
		// initClass builds an instance from the class name, so the result's class must be
		// TreeEntity itself.
		assertEquals(TreeEntity.class, ReflectHelper.initClass(TreeEntity.class.getName()).getClass());
		// An unknown class name comes back as InitException.
		assertThrows(InitException.class, () -> ReflectHelper.initClass("com.evtetec.NoSuchClass"));
	}

	@Test
	void jsonFilters() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("Name", "n");
		map.put("Empty", null);
		map.put("Secret", "s");
		// Keys come out lower-cased, the null value is written as "", and the Secret property is
		// left out.
		assertEquals("{\"name\":\"n\",\"empty\":\"\"}", JSON.toJSONString(map, new SerializeFilter[] {
				new LowerUpperKeyFilter(true), new Null2EmptyValueFilter(), new PropertiesFilter(new String[] { "Secret" }) }));
	}
}
