package com.branelin.sdk.login.oppoNet;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.stubs.SignInStandIn;
import com.nearme.game.sdk.GameCenterSDK;

/**
 * Signs the player in with the OPPO game SDK. Not signed in is a cancel; a sign-in error fails with 10012, so the
 * login falls back to a relogin with the last stored account.
 */
public class OppoNetLoginManager extends BaseAdditionLoginManager<OppoNetAccount> {

    private static class InstanceHolder {
        static OppoNetLoginManager instance = new OppoNetLoginManager();
    }

    public static OppoNetLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    private OppoNetLoginManager() {
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<OppoNetAccount> listener) {
        GameCenterSDK.doLogin(activity, new SignInStandIn.Callback() {
            @Override
            public void onSignedIn(String playerId, String token) {
                listener.onSucceed(new OppoNetAccount(playerId, token));
            }

            @Override
            public void onNotSignedIn() {
                listener.onCancel();
            }

            @Override
            public void onError(String message) {
                listener.onFail(BranelinSDKError.newBuilder(10012).setMessage("oppoSignInError:" + message)
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<OppoNetAccount> listener) {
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
