/*
 * Serializes any object to a JSON string with fastjson's default settings.
 */
package com.evtetec.wf.tools;

import com.alibaba.fastjson.JSON;

/**
 * JSON 转换
 */
public class JSONUtil {

	public static String toJson(Object object) {
		return JSON.toJSONString(object);
	}
}
