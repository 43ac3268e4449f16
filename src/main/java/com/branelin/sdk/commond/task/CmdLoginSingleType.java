/*
 * After SDK init, logs in through CommonLoginManager with the subclass's account type and the
 * start info's createAccount flag. It then turns the listener's cancel, fail and succeed callbacks
 * into the task's result.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

/**
 * Logs in with one type once SDK init has finished, creating the account when the request asks.
 * A cancel fails with code 2; a context that is not an Activity fails with code 4.
 */
public abstract class CmdLoginSingleType extends SdkinitDependentSingleTask<SingleLoginTypeStartInfo, CommonAccount> {

    /**
     * Each subclass returns one fixed type, which is read on every start and passed straight to
     * loginAdditionAccount.
     */
    protected abstract BaseAdditionAccount.AccountType getLoginType();

    @Override
    protected void onSdkinitFinish(SingleLoginTypeStartInfo info, final BaseTask<SingleLoginTypeStartInfo, CommonAccount>.CallbackHelper callback) {
        if (!(info.getContext() instanceof Activity)) {
            callback.fail(BranelinSDKError.newBuilder(4).description("contextError").domain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The login manager needs the Activity for its flow; the listener below is the only path
        // that ends the task after this point.
        CommonLoginManager.getInstance().loginAdditionAccount((Activity) info.getContext(), getLoginType(), info.isCreateAccount(), new CommonLoginManager.LoginListener() {
            @Override
            public void onLoginCancel() {
                callback.fail(BranelinSDKError.newBuilder(2).description("cancel").domain("SDKErrorDomainSDKClient").build());
            }

            @Override
            public void onLoginFail(BranelinSDKError error) {
                // Login errors reach the caller unchanged, keeping their own codes and domain.
                callback.fail(error);
            }

            @Override
            public void onLoginSucceed(CommonAccount account) {
                // The account given by the listener becomes the task's result.
                callback.succeed(account);
            }
        });
    }

    @Override
    protected boolean onSdkinitError(SingleLoginTypeStartInfo info, BranelinSDKError error) {
        // False means a failed init fails the login with init's error, so no login is attempted.
        return false;
    }
}
