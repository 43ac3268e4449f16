/*
 * One shared instance plugs the vivo SDK's login and the VivoNetAccount constructor into
 * SignInLoginManager, which maps the sign-in callback to success, cancel or a 10012 failure.
 */
package com.branelin.sdk.login.vivoNet;

import android.app.Activity;

import com.branelin.sdk.login.SignInLoginManager;
import com.branelin.stubs.SignInStandIn;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * Signs the player in with the vivo game SDK.
 */
public class VivoNetLoginManager extends SignInLoginManager<VivoNetAccount> {

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * once and lazily.
     */
    private static class InstanceHolder {
        static VivoNetLoginManager instance = new VivoNetLoginManager();
    }

    public static VivoNetLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    private VivoNetLoginManager() {
    }

    @Override
    protected void signIn(Activity activity, SignInStandIn.Callback callback) {
        VivoUnionSDK.login(activity, callback);
    }

    @Override
    protected VivoNetAccount newAccount(String playerId, String token) {
        return new VivoNetAccount(playerId, token);
    }
}
