/*
 * Reads entries of the profile named "horizon" through AppConfig. The path and URL getters return
 * an empty string when the key or the profile is missing.
 */
package com.evtetec.utils;

import com.evtetec.profile.AppConfig;

/**
 * horizon.properties 中的系统属性
 */
public class HorizonProps {

	/**
	 * Unlike the named getters, this returns null for a missing key.
	 */
	public static String getConfig(String key) {
		return AppConfig.get("horizon", key);
	}

	private static String getOrEmpty(String key) {
		String value = getConfig(key);
		return value == null ? "" : value;
	}

	public static String getUrlPrefix() {
		return getOrEmpty("url.prefix");
	}

	public static String getUrlSuffix() {
		return getOrEmpty("url.suffix");
	}

	public static String getSysPath() {
		return getOrEmpty("sysPath");
	}

	public static String getFrontPath() {
		return getOrEmpty("frontPath");
	}

	public static String getCommonPath() {
		return getOrEmpty("commonPath");
	}

	public static String getAssetsPath() {
		return getOrEmpty("assetsPath");
	}
}
