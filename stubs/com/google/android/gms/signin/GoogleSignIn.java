package com.google.android.gms.signin;

import android.app.Activity;

import com.branelin.stubs.SignInStandIn;

/**
 * Stand-in for Google (Play Games) sign-in: not signed in unless a test signs a player in.
 */
public class GoogleSignIn {

    public static final SignInStandIn PLAYER = new SignInStandIn();

    public static void signIn(Activity activity, SignInStandIn.Callback callback) {
        PLAYER.answer(callback);
    }
}
