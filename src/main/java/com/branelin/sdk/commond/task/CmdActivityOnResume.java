package com.branelin.sdk.commond.task;

import com.branelin.sdk.apkupdate.ApkUpdateUIHelper;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * On resume, brings back an update dialog that was hidden while the activity was away.
 */
public class CmdActivityOnResume extends BaseTask<BaseTaskStartInfo, Void> {

    @Override
    public String getTaskName() {
        return "CmdActivityOnResume";
    }

    @Override
    protected void onStart(BaseTaskStartInfo info, CallbackHelper callback) {
        // Uses the start info's context. The task succeeds whatever the recovery does.
        ApkUpdateUIHelper.recoverIfHidden(info.getContext());
        callback.succeed(null);
    }
}
