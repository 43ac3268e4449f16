package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import com.branelin.stubs.SignInStandIn;

/**
 * Stand-in for the vivo game SDK's entry point: keeps the app id given at init; its login answers
 * not signed in unless a test signs a player in.
 */
public class VivoUnionSDK {

    public static final SignInStandIn PLAYER = new SignInStandIn();

    private static String appId;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void login(Activity activity, SignInStandIn.Callback callback) {
        PLAYER.answer(callback);
    }
}
