/*
 * fastjson value filter that writes null property values as empty strings and passes every other
 * value through unchanged.
 */
package com.evtetec.utils.json.filters;

import com.alibaba.fastjson.serializer.ValueFilter;

public class Null2EmptyValueFilter implements ValueFilter {

    @Override
    public Object process(Object object, String name, Object value) {
        if (value == null) {
            return "";
        }
        return value;
    }
}
