package com.fyber.inneractive.sdk.external;

import android.content.Context;

/**
 * Stand-in for the Fyber SDK's entry point. Ad requests answer with a placeholder ad once the SDK
 * is initialized, unless a test's own call sets the error the next request fails with.
 */
public class InneractiveAdManager {

    static String appId;
    static boolean initialized;
    static boolean gdprConsent;
    static InneractiveErrorCode nextError;

    public static String getVersion() {
        return "7.4.1-stand-in";
    }

    /**
     * The context is ignored here.
     */
    public static void initialize(Context context, String id) {
        appId = id;
        initialized = true;
    }

    public static void destroy() {
        initialized = false;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    /** A test's own call: the next ad request fails with this error. */
    public static void failNextRequest(InneractiveErrorCode error) {
        nextError = error;
    }
}
