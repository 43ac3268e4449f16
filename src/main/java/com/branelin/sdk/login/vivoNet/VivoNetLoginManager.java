package com.branelin.sdk.login.vivoNet;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.stubs.SignInStandIn;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * Signs the player in with the vivo game SDK. Not signed in is a cancel; a sign-in error fails with 10012, so the
 * login falls back to a relogin with the last stored account.
 */
public class VivoNetLoginManager extends BaseAdditionLoginManager<VivoNetAccount> {

    private static class InstanceHolder {
        static VivoNetLoginManager instance = new VivoNetLoginManager();
    }

    public static VivoNetLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    private VivoNetLoginManager() {
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<VivoNetAccount> listener) {
        VivoUnionSDK.login(activity, new SignInStandIn.Callback() {
            @Override
            public void onSignedIn(String playerId, String token) {
                listener.onSucceed(new VivoNetAccount(playerId, token));
            }

            @Override
            public void onNotSignedIn() {
                listener.onCancel();
            }

            @Override
            public void onError(String message) {
                listener.onFail(BranelinSDKError.newBuilder(10012).setMessage("vivoSignInError:" + message)
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<VivoNetAccount> listener) {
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
