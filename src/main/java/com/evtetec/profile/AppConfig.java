/*
 * Static readers for named profiles. Each call asks ProfileContext.newInstance() for the profile's
 * Properties, looks up one key, and may parse the value into a Long or a Boolean.
 */
package com.evtetec.profile;

import com.evtetec.profile.api.ProfileContext;
import com.evtetec.utils.StringUtil;

import java.util.Properties;

/**
 * 读取配置文件的属性值
 */
public class AppConfig {

	public static Properties getProfile(String profileName) {
		return ProfileContext.newInstance().getProfile(profileName);
	}

	public static String get(String profileName, String key) {
		Properties properties = getProfile(profileName);
		// A missing profile gives null instead of an exception.
		return properties == null ? null : properties.getProperty(key);
	}

	public static Long getLong(String profileName, String key) {
		String value = get(profileName, key);
		// Blank or absent values give null. Otherwise the trimmed text is parsed, so " 42 " gives
		// 42 and "4x" throws NumberFormatException.
		return StringUtil.hasValue(value) ? Long.valueOf(value.trim()) : null;
	}

	public static Boolean getBoolean(String profileName, String key) {
		String value = get(profileName, key);
		// Boolean.valueOf ignores case and never throws: " TRUE " gives true, and any other
		// non-blank text gives false.
		return StringUtil.hasValue(value) ? Boolean.valueOf(value.trim()) : null;
	}
}
