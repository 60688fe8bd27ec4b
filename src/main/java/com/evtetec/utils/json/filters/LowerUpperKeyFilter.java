/*
 * fastjson name filter that rewrites each serialized key to lower case when isLower is true,
 * otherwise to upper case.
 */
package com.evtetec.utils.json.filters;

import com.alibaba.fastjson.serializer.NameFilter;

public class LowerUpperKeyFilter implements NameFilter {

    private boolean isLower;

    public LowerUpperKeyFilter(boolean isLower) {
        this.isLower = isLower;
    }

    @Override
    public String process(Object object, String name, Object value) {
        return isLower ? name.toLowerCase() : name.toUpperCase();
    }
}
