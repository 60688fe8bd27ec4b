/*
 * Parses date text with a caller-supplied SimpleDateFormat pattern.
 */
package com.evtetec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 按格式解析日期
	 */
	public static Date getDate(String text, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects out-of-range fields, so day 30 of February fails instead of
			// rolling over into March.
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			// The checked ParseException becomes an unchecked exception that carries the input
			// text.
			throw new IllegalArgumentException("日期格式错误:" + text, e);
		}
	}
}
