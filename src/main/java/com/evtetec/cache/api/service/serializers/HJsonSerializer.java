/*
 * Converts cache values to fastjson text with WriteClassName, so the text carries type names, and
 * converts that text back through JsonUtil. A null value is stored as the CACHE_NULL marker, and
 * the marker reads back as null.
 */
package com.evtetec.cache.api.service.serializers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.evtetec.cache.api.service.IHZSerializer;
import com.evtetec.utils.json.JsonUtil;

/**
 * 缓存的value值序列化采用fastJson
 */
public class HJsonSerializer implements IHZSerializer<String>{

	private static final String CACHE_NULL = "HZ_CACHE_NULL";
	
	@Override
	public String serialize(Object t) {
		if(t == null){
			return CACHE_NULL;
		}
		return JSON.toJSONString(t,SerializerFeature.WriteClassName);
	}

	@Override
	public <T> T deserialize(String value) {
		// Both a null string and the marker string deserialize to null.
		if(value == null){
			return null;
		}
		if(CACHE_NULL.equals(value)){
			return null;
		}
		return (T) JsonUtil.fromJson(value);
	}
	
}
