package com.branelin.sdk.login;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.stubs.SignInStandIn;

/**
 * A provider login through the provider's sign-in. Not signed in is a cancel; a sign-in error
 * fails with 10012, so the login falls back to a relogin with the last stored account.
 */
public abstract class SignInLoginManager<T extends BaseAdditionAccount> extends BaseAdditionLoginManager<T> {

    /**
     * The provider's SDK gets this callback. Each outcome it reports is passed to the listener
     * once.
     */
    protected abstract void signIn(Activity activity, SignInStandIn.Callback callback);

    protected abstract T newAccount(String playerId, String token);

    @Override
    public void login(Activity activity, final AdditionLoginListener<T> listener) {
        // The listener must not be null. Unlike logout, these callbacks call it without a check.
        signIn(activity, new SignInStandIn.Callback() {
            @Override
            public void onSignedIn(String playerId, String token) {
                listener.onSucceed(newAccount(playerId, token));
            }

            @Override
            public void onNotSignedIn() {
                listener.onCancel();
            }

            @Override
            public void onError(String message) {
                // The code and the SDKErrorDomainSDKClient domain are set together. The provider's
                // message follows the "signInError:" prefix.
                listener.onFail(BranelinSDKError.newBuilder(10012).setMessage("signInError:" + message)
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<T> listener) {
        // There is no silent path of its own. A silent login runs the full sign-in and can also
        // end in onCancel.
        login(activity, listener);
    }

    /**
     * The SDK keeps no session of its own, so logging out always succeeds.
     */
    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        if (listener != null) {
            listener.onLogoutSucceed();
        }
    }
}
