/*
 * Builds the configuration map handed to SDK init; values never set are left out of the map.
 */
package com.branelin.core.info;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings for SDK init.
 */
public class BranelinSDKConfiguration {

    private String gameContentVersion;

    /**
     * Returns this so setters can be chained.
     */
    public BranelinSDKConfiguration setGameContentVersion(String gameContentVersion) {
        this.gameContentVersion = gameContentVersion;
        return this;
    }

    public Map<String, Object> toMapContent() {
        Map<String, Object> map = new HashMap<>();
        // The key is added only when set, so with no version the map is empty.
        if (gameContentVersion != null) {
            map.put("gameContentVersion", gameContentVersion);
        }
        return map;
    }
}
