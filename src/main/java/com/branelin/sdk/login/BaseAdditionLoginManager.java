package com.branelin.sdk.login;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

/**
 * A provider's sign-in. A failure with client code 10012 makes CommonLoginManager relogin with the
 * last stored account; a cancel is reported as a cancel.
 */
public abstract class BaseAdditionLoginManager<T extends BaseAdditionAccount> {

    public interface AdditionLoginListener<T extends BaseAdditionAccount> {
        void onSucceed(T account);

        void onFail(BranelinSDKError error);

        void onCancel();
    }

    public interface AdditionLogoutListener {
        void onLogoutSucceed();
    }

    public abstract void login(Activity activity, AdditionLoginListener<T> listener);

    /**
     * In SignInLoginManager, silentLogin simply runs login.
     */
    public abstract void silentLogin(Activity activity, AdditionLoginListener<T> listener);

    /**
     * The listener may be null. SignInLoginManager checks it before calling.
     */
    public abstract void logout(Activity activity, AdditionLogoutListener listener);
}
