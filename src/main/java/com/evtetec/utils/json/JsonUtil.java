/*
 * Thin wrappers over fastjson. Writing keeps null-valued entries, and reading honours type names
 * embedded in the text.
 */
package com.evtetec.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * JSON工具类
 */
public class JsonUtil {

	/**
	 * 转为JSON，保留null值
	 */
	public static String toJsonSerializerNull(Object object) {
		return JSON.toJSONString(object, SerializerFeature.WriteMapNullValue);
	}

	/**
	 * 解析JSON，支持带类型（WriteClassName）的JSON
	 */
	public static Object fromJson(String json) {
		// Returns a JSONObject, a JSONArray or a plain value, or a typed object when the text
		// names a type.
		return JSON.parse(json, Feature.SupportAutoType);
	}
}
