package com.nearme.game.sdk;

import android.content.Context;

/**
 * Stand-in for the OPPO game SDK's entry point: keeps the app secret given at init.
 */
public class GameCenterSDK {

    private static String appSecret;

    public static void init(String secret, Context context) {
        appSecret = secret;
    }
}
