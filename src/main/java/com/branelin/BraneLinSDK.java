/*
 * Logs one SDK event per activity lifecycle callback, naming the activity.
 */
package com.branelin;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity lifecycle hooks: each logs its event.
 */
public class BraneLinSDK {

    /**
     * Each call builds a fresh params map. String.valueOf gives "null" for a null activity, and
     * every event is tagged with module "sdk", "lifecycle".
     */
    private static void log(String event, Activity activity) {
        Map<String, Object> params = new HashMap<>();
        params.put("activity", String.valueOf(activity));
        BranelinSDKEvents.logSDKInfo(event, params, new BranelinSDKModuleInfo("sdk", "lifecycle"));
    }

    /**
     * The event name is the only thing that differs between these hooks.
     */
    public static void onStart(Activity activity) {
        log("SDK_activityStart", activity);
    }

    public static void onResume(Activity activity) {
        log("SDK_activityResume", activity);
    }

    public static void onPause(Activity activity) {
        log("SDK_activityPause", activity);
    }

    public static void onStop(Activity activity) {
        log("SDK_activityStop", activity);
    }

    public static void onDestroy(Activity activity) {
        log("SDK_activityDestroy", activity);
    }
}
