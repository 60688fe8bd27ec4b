/*
 * Wraps a raw map of cache settings and reads its entries as strings, parsing them into typed
 * values on request. Each typed getter returns null when the key is missing or StringUtil.hasValue
 * rejects the value, and otherwise parses it. A malformed number therefore throws
 * NumberFormatException.
 */
package com.evtetec.cache.api.service;

import com.evtetec.utils.StringUtil;

import java.util.Map;

/**
 * 缓存配置文件工具
 */
public class HCacheProperties {

    private Map map;

    public HCacheProperties(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    public String get(String key) {
        // A value that is not a String throws ClassCastException here.
        return (String) map.get(key);
    }

    public Integer getInteger(String key) {
        String value = get(key);
        if (StringUtil.hasValue(value)) {
            return Integer.parseInt(value);
        }
        return null;
    }

    public Double getDouble(String key) {
        String value = get(key);
        if (StringUtil.hasValue(value)) {
            return Double.parseDouble(value);
        }
        return null;
    }

    public Float getFloat(String key) {
        String value = get(key);
        if (StringUtil.hasValue(value)) {
            return Float.parseFloat(value);
        }
        return null;
    }

    public Long getLong(String key) {
        String value = get(key);
        if (StringUtil.hasValue(value)) {
            return Long.parseLong(value);
        }
        return null;
    }

    public Boolean getBoolean(String key) {
        String value = get(key);
        if (StringUtil.hasValue(value)) {
            // Gives true only for "true" in any letter case; any other non-empty text gives false.
            return Boolean.parseBoolean(value);
        }
        return null;
    }

    public String[] getArray(String key) {
        return getArray(key, ",");
    }

    public String[] getArray(String key, String regularly) {
        String value = get(key);
        // The separator is a regular expression, so "." or "|" must be escaped; trailing empty
        // pieces are dropped, for example "a,b,," splits into ["a","b"].
        return value.split(regularly);
    }
}
