package com.branelin.sdk.login.vivoNet;

/**
 * A vivo account.
 */
public class VivoNetAccount {

    private static String appId;

    /**
     * The vivo app id from sdkinfo.res, set at app init.
     */
    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
