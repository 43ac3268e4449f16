/*
 * Logs the request code, result code and data as the SDK_activityResult event under sdk/lifecycle,
 * then succeeds with null.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.task.BaseTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs an activity result.
 */
public class CmdActivityResult extends BaseTask<ActivityResultInfo, Void> {

    @Override
    public String getTaskName() {
        return "CmdActivityResult";
    }

    @Override
    protected void onStart(ActivityResultInfo info, CallbackHelper callback) {
        Map<String, Object> params = new HashMap<>();
        // The codes are boxed to Integer in the map; the data becomes text, and null becomes the
        // string null.
        params.put("requestCode", info.getRequestCode());
        params.put("resultCode", info.getResultCode());
        params.put("data", String.valueOf(info.getData()));
        BranelinSDKEvents.logSDKInfo("SDK_activityResult", params, new BranelinSDKModuleInfo("sdk", "lifecycle"));
        callback.succeed(null);
    }
}
