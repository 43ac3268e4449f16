/*
 * Logs the SDK_configurationChanged event under sdk/lifecycle with the configuration as text, then
 * succeeds with no result.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.commond.Info.ActivityConfigurationChangeStartInfo;
import com.branelin.sdk.task.BaseTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the activity's new configuration.
 */
public class CmdActivityOnConfigurationChange extends BaseTask<ActivityConfigurationChangeStartInfo, Void> {

    @Override
    public String getTaskName() {
        return "CmdActivityOnConfigurationChange";
    }

    @Override
    protected void onStart(ActivityConfigurationChangeStartInfo info, CallbackHelper callback) {
        Map<String, Object> params = new HashMap<>();
        // String.valueOf keeps a null configuration loggable as the text null instead of throwing.
        params.put("configuration", String.valueOf(info.getConfiguration()));
        BranelinSDKEvents.logSDKInfo("SDK_configurationChanged", params, new BranelinSDKModuleInfo("sdk", "lifecycle"));
        // Succeeds at once with null; there is no failure path.
        callback.succeed(null);
    }
}
