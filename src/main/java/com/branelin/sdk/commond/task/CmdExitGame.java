/*
 * Logs SDK_exitGame under sdk/exit with no parameters, then finishes with an
 * ExitGameFinishMessage; it has no failure path.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.commond.Info.ExitGameFinishMessage;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Logs the exit; the game closes itself.
 */
public class CmdExitGame extends BaseTask<BaseTaskStartInfo, ExitGameFinishMessage> {

    @Override
    public String getTaskName() {
        return "CmdExitGame";
    }

    @Override
    protected void onStart(BaseTaskStartInfo info, CallbackHelper callback) {
        // The two-argument logSDKInfo passes null params, so the log line shows null there.
        BranelinSDKEvents.logSDKInfo("SDK_exitGame", new BranelinSDKModuleInfo("sdk", "exit"));
        callback.succeed(new ExitGameFinishMessage("exitGame"));
    }
}
