package com.branelin.sdk.commond.task;

import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Nothing to do on pause beyond the task's start event.
 */
public class CmdActivityOnPause extends BaseTask<BaseTaskStartInfo, Void> {

    @Override
    public String getTaskName() {
        return "CmdActivityOnPause";
    }

    @Override
    protected void onStart(BaseTaskStartInfo info, CallbackHelper callback) {
        // Succeeds at once with a null result and has no failure path.
        callback.succeed(null);
    }
}
