/*
 * Runs CmdAppinit first, then loads the configuration map into GameConfigManager, then checks
 * sdkinfo.res through SDKConfigManager. Every path ends in finish, which records the outcome
 * before it ends this task.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AppinitFinishMessage;
import com.branelin.sdk.commond.Info.AppinitInfo;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

/**
 * SDK init: runs app init (a no-op when it has run), loads the game's configuration and checks
 * that sdkinfo.res has its required keys. The outcome lets the tasks waiting for init go on.
 */
public class CmdSdkinit extends SingleTask<SdkinitInfo, SdkinitFinishMessage> {

    @Override
    public String getTaskName() {
        return "CmdSdkinit";
    }

    @Override
    protected void onStart(final SdkinitInfo info, final CallbackHelper callback) {
        final Context context = info.getContext();
        BaseTask.runTask(CmdAppinit.class, new AppinitInfo(context, "CmdSdkinit"), new FinishListner<AppinitFinishMessage>() {
            @Override
            public void onFinish(TaskResult<AppinitFinishMessage> result) {
                // An app init failure is passed on as is, and the configuration is not loaded.
                if (result.isFailed()) {
                    finish(callback, result.getError());
                    return;
                }
                // The configuration loads before the key check, so it stays in place even when the
                // check fails.
                GameConfigManager.getInstance().loadFromMap(info.getConfiguration());
                // Missing keys fail with client code 10010 in the client domain.
                if (!SDKConfigManager.hasRequiredKeys(context)) {
                    finish(callback, BranelinSDKError.newBuilder(10010)
                            .setMessage("sdkinfoRequiredKeysMissing")
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
                finish(callback, null);
            }
        });
    }

    private void finish(CallbackHelper callback, BranelinSDKError error) {
        // The outcome is recorded before the callback, so waiting tasks start, or fail with the
        // same error, before this task's own callback is called.
        SdkinitDependentSingleTask.onSdkinitResult(error);
        // A null error means success.
        if (error == null) {
            callback.succeed(new SdkinitFinishMessage("sdkinitFinish"));
        } else {
            callback.fail(error);
        }
    }
}
