/*
 * fastjson property filter that leaves the listed property names out of serialization; a null list
 * leaves nothing out.
 */
package com.evtetec.utils.json.filters;

import com.alibaba.fastjson.serializer.PropertyFilter;

import java.util.Arrays;

public class PropertiesFilter implements PropertyFilter {

    private String[] fields;


    public PropertiesFilter(String fields[]) {
        if (fields == null) {
            fields = new String[]{};
        }
        this.fields = fields;
        // Sorts the caller's own array in place, since binarySearch below needs sorted order.
        Arrays.sort(this.fields);
    }

    // Keeps only properties whose names are not in the given list
    @Override
    public boolean apply(Object object, String name, Object value) {
        // With fields {"b","a"} sorted to {"a","b"}, "a" returns 0 and is dropped, while "c"
        // returns a negative value and is kept.
        return Arrays.binarySearch(fields, name) < 0;
    }
}
