/*
 * Keeps a static map from identifier to an object; releasing maps the identifier to null, so later
 * lookups return null while the key stays in the map.
 */
package com.zentario.core.service;

import java.util.HashMap;
import java.util.Map;

public class CCLocker {

    private static Map lockers = new HashMap();

    public static void setLocker(Object keyObject, String identifier) {
        lockers.put(identifier, keyObject);
    }

    public static Object getLockerObject(String identifier) {
        return lockers.get(identifier);
    }

    public static void releaseLocker(String identifier) {
        lockers.put(identifier, null);
    }
}
