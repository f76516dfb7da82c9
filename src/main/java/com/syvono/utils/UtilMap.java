/*
 * Small map helpers used to build request bodies and read numeric fields.
 */
package com.syvono.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class UtilMap {

    /**
     * Keys are split on commas with optional spaces and paired with the values by position. Extra
     * values are ignored, while too few throw ArrayIndexOutOfBoundsException. LinkedHashMap keeps
     * the key order in the JSON output.
     */
    public static Map map(String keys, Object... values) {
        Map map = new LinkedHashMap();
        String[] names = keys.split(",\\s*");
        for (int i = 0; i < names.length; i++) {
            map.put(names[i], values[i]);
        }
        return map;
    }

    public static long getLong(Map map, String key) {
        // A missing key becomes the text "null", which makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(String.valueOf(map.get(key)));
    }
}
