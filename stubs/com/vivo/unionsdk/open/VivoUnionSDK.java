package com.vivo.unionsdk.open;

import android.content.Context;

/**
 * Stand-in for the vivo game SDK's entry point: keeps the app id given at init.
 */
public class VivoUnionSDK {

    private static String appId;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }
}
