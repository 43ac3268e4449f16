/*
 * One shared instance plugs the OPPO game SDK's login and the OppoNetAccount constructor into
 * SignInLoginManager, which maps the sign-in callback to success, cancel or a 10012 failure.
 */
package com.branelin.sdk.login.oppoNet;

import android.app.Activity;

import com.branelin.sdk.login.SignInLoginManager;
import com.branelin.stubs.SignInStandIn;
import com.nearme.game.sdk.GameCenterSDK;

/**
 * Signs the player in with the OPPO game SDK.
 */
public class OppoNetLoginManager extends SignInLoginManager<OppoNetAccount> {

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * once and lazily.
     */
    private static class InstanceHolder {
        static OppoNetLoginManager instance = new OppoNetLoginManager();
    }

    public static OppoNetLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    private OppoNetLoginManager() {
    }

    @Override
    protected void signIn(Activity activity, SignInStandIn.Callback callback) {
        GameCenterSDK.doLogin(activity, callback);
    }

    @Override
    protected OppoNetAccount newAccount(String playerId, String token) {
        return new OppoNetAccount(playerId, token);
    }
}
