/*
 * Waits for SDK init, then asks CommonLoginManager to bind a GOOGLE addition account through the
 * current Activity, and maps the three bind outcomes to the task result.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * Links the Google player to the account logged in now. A cancel fails with code 2.
 */
public class CmdLinkGooglePlayGame extends SdkinitDependentSingleTask<BaseTaskStartInfo, CommonAccount> {

    @Override
    public String getTaskName() {
        return "CmdLinkGooglePlayGame";
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo info, final BaseTask<BaseTaskStartInfo, CommonAccount>.CallbackHelper callback) {
        // Binding needs an Activity; any other context fails at once with client code 4 and no
        // bind is attempted.
        if (!(info.getContext() instanceof Activity)) {
            callback.fail(BranelinSDKError.newBuilder(4).description("contextError").domain("SDKErrorDomainSDKClient").build());
            return;
        }
        CommonLoginManager.getInstance().bindAdditionAccount((Activity) info.getContext(), BaseAdditionAccount.AccountType.GOOGLE, new CommonLoginManager.BindAccountListener() {
            @Override
            public void onBindSucceed() {
                // The result is the manager's current account, read after the bind, not a value
                // passed to the listener.
                callback.succeed(CommonLoginManager.getInstance().getAccount());
            }

            @Override
            public void onBindFail(BranelinSDKError error) {
                // Bind errors pass through unchanged, keeping their own codes and domain.
                callback.fail(error);
            }

            @Override
            public void onBindCancel() {
                callback.fail(BranelinSDKError.newBuilder(2).description("cancel").domain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo info, BranelinSDKError error) {
        // False means a failed SDK init fails this task with init's error instead of binding.
        return false;
    }
}
