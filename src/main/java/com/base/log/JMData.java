/*
 * Holds key/value parameters shared across the SDK behind a lock.
 */
package com.base.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters added to every SDK event.
 */
public class JMData {

    private static final Map<String, Object> globalParams = new HashMap<>();

    public static synchronized void setGlobalParam(String key, Object value) {
        globalParams.put(key, value);
    }

    public static synchronized Map<String, Object> getGlobalParams() {
        // Returns a copy, so callers can read or change it without holding the lock.
        return new HashMap<>(globalParams);
    }
}
