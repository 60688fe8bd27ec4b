package com.evtetec.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 判断字符串是否有值（非null且去除空白后不为空）
	 * 
	 * @param str 字符串
	 * @return 有值返回true
	 */
	public static boolean hasValue(String str) {
		// Whitespace-only strings such as "  " count as having no value.
		return str != null && !str.trim().isEmpty();
	}
}
