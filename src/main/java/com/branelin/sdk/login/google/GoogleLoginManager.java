package com.branelin.sdk.login.google;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.stubs.SignInStandIn;
import com.google.android.gms.signin.GoogleSignIn;

/**
 * Signs the player in with Google. Not signed in is a cancel; a sign-in error fails with 10012, so the
 * login falls back to a relogin with the last stored account.
 */
public class GoogleLoginManager extends BaseAdditionLoginManager<GoogleAccount> {

    private static class InstanceHolder {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    public static GoogleLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    private GoogleLoginManager() {
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<GoogleAccount> listener) {
        GoogleSignIn.signIn(activity, new SignInStandIn.Callback() {
            @Override
            public void onSignedIn(String playerId, String token) {
                listener.onSucceed(new GoogleAccount(playerId, token));
            }

            @Override
            public void onNotSignedIn() {
                listener.onCancel();
            }

            @Override
            public void onError(String message) {
                listener.onFail(BranelinSDKError.newBuilder(10012).setMessage("googleSignInError:" + message)
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<GoogleAccount> listener) {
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
