/*
 * Writes SDK events to the debug or error log, each line tagged with its module and the global
 * parameters, and keeps one static application context for the SDK to read back.
 */
package com.branelin.core;

import android.content.Context;

import com.base.log.JMData;
import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;

import java.util.Map;

/**
 * SDK events, logged with their module and the global parameters. They work before
 * setContextHolder has been called.
 */
public class BranelinSDKEvents {

    private static Context contextHolder;

    public static void setContextHolder(Context context) {
        // getApplicationContext stores a long-lived context instead of the caller's Activity;
        // passing null clears the holder.
        contextHolder = context == null ? null : context.getApplicationContext();
    }

    public static Context getContextHolder() {
        return contextHolder;
    }

    public static void logSDKInfo(String event, BranelinSDKModuleInfo moduleInfo) {
        // Params are null here, so the log line shows the text null in their place.
        logSDKInfo(event, null, moduleInfo);
    }

    public static void logSDKInfo(String event, Map params, BranelinSDKModuleInfo moduleInfo) {
        // Example line: event SDK_exitGame [sdk/exit] null global: followed by the global
        // parameters.
        LogUtil.d("event " + event + " [" + moduleInfo + "] " + params + " global:" + JMData.getGlobalParams());
    }

    /**
     * Same layout at error level, with the error's toString placed between the params and the
     * global parameters.
     */
    public static void logSDKError(String event, Map params, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        LogUtil.e("event " + event + " [" + moduleInfo + "] " + params + " error:" + error + " global:" + JMData.getGlobalParams());
    }
}
