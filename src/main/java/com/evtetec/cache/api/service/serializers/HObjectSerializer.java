/*
 * Passes cache values through unchanged, except that null is stored as the CACHE_NULL string and
 * that string reads back as null.
 */
package com.evtetec.cache.api.service.serializers;

import com.evtetec.cache.api.service.IHZSerializer;

/**
 * 缓存的value值序列化采用Java化
 *
 */
public class HObjectSerializer implements IHZSerializer<Object> {

	private static final String CACHE_NULL = "HZ_CACHE_NULL";

	@Override
	public Object serialize(Object t) {
		if (t == null) {
			return CACHE_NULL;
		}
		return t;
	}

	@Override
	public <T> T deserialize(Object value) {
		if (value == null) {
			return null;
		}
		// Only a String equal to the marker becomes null; any other object, including other
		// strings, is returned as is with an unchecked cast.
		if ((value instanceof String)) {
			 if (CACHE_NULL.equals(value)) {
		            return null;
		      }
		}
		return (T) value;
	}

}
