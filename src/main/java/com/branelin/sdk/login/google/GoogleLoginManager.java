/*
 * One shared instance plugs the Google sign-in call and the GoogleAccount constructor into
 * SignInLoginManager, which maps the sign-in callback to success, cancel or a 10012 failure.
 */
package com.branelin.sdk.login.google;

import android.app.Activity;

import com.branelin.sdk.login.SignInLoginManager;
import com.branelin.stubs.SignInStandIn;
import com.google.android.gms.signin.GoogleSignIn;

/**
 * Signs the player in with Google.
 */
public class GoogleLoginManager extends SignInLoginManager<GoogleAccount> {

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * once and lazily.
     */
    private static class InstanceHolder {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    public static GoogleLoginManager getInstance() {
        return InstanceHolder.instance;
    }

    private GoogleLoginManager() {
    }

    @Override
    protected void signIn(Activity activity, SignInStandIn.Callback callback) {
        GoogleSignIn.signIn(activity, callback);
    }

    @Override
    protected GoogleAccount newAccount(String playerId, String token) {
        return new GoogleAccount(playerId, token);
    }
}
