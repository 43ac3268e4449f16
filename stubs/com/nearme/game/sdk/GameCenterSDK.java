package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.branelin.stubs.SignInStandIn;

/**
 * Stand-in for the OPPO game SDK's entry point: keeps the app secret given at init; its login
 * answers not signed in unless a test signs a player in.
 */
public class GameCenterSDK {

    public static final SignInStandIn PLAYER = new SignInStandIn();

    private static String appSecret;

    public static void init(String secret, Context context) {
        appSecret = secret;
    }

    public static void doLogin(Activity activity, SignInStandIn.Callback callback) {
        PLAYER.answer(callback);
    }
}
