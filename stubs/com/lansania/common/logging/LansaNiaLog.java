package com.lansania.common.logging;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the mediation host's adapter log.
 */
public class LansaNiaLog {

    public enum AdapterLogEvent {
        LOAD_FAILED
    }

    public static void log(AdapterLogEvent event, Object... args) {
        Log.d("LansaNia", event + " " + Arrays.toString(args));
    }
}
