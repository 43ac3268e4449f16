/*
 * Start info for CmdSdkinit: a context and the game's configuration map.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

import java.util.Map;

/**
 * SDK init's start: the game's configuration map.
 */
public class SdkinitInfo extends BaseTaskStartInfo {

    /**
     * Handed to GameConfigManager.loadFromMap after app init succeeds; the reference is kept, not
     * copied.
     */
    private final Map<String, Object> configuration;

    public SdkinitInfo(Context context, Map<String, Object> configuration) {
        super(context);
        this.configuration = configuration;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }
}
