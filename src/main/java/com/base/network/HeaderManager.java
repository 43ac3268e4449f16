package com.base.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers sent with every SDK server request.
 */
public class HeaderManager {

    /**
     * The holder class builds the instance lazily, once, on first use.
     */
    private static class InstanceHolder {
        static HeaderManager instance = new HeaderManager();
    }

    public static HeaderManager getInstance() {
        return InstanceHolder.instance;
    }

    private final Map<String, String> headers = new HashMap<>();

    private HeaderManager() {
    }

    /**
     * Calling again overwrites both headers.
     */
    public void init(Context context, String gameId) {
        putHeader("game_id", gameId);
        putHeader("package_name", context.getPackageName());
    }

    /**
     * Synchronized together with getHeadersMap, so a copy never sees a map mid-update.
     */
    public synchronized void putHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * A copy, so a request keeps the headers of the moment it was made.
     */
    public synchronized Map<String, String> getHeadersMap() {
        return new HashMap<>(headers);
    }
}
