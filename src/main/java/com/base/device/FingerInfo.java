package com.base.device;

import android.content.Context;

import com.base.id.Puid;

/**
 * Device fingerprint. "NULL" stands for a value the device does not give.
 */
public class FingerInfo {

    /**
     * One per process: built on the first call, and later contexts are ignored.
     */
    private static FingerInfo instance;

    private final String selfvc;

    private FingerInfo(Context context) {
        String version = "NULL";
        try {
            // A failed lookup and a null versionName both leave "NULL".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        selfvc = version == null ? "NULL" : version;
    }

    public static synchronized FingerInfo getFinger(Context context) {
        if (instance == null) {
            // The application context, so the singleton holds no activity.
            instance = new FingerInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * No advertising id is read on Android.
     */
    public String getIdfa() {
        return "NULL";
    }

    /**
     * The app's own version name.
     */
    public String getSelfvc() {
        return selfvc;
    }

    public String getUid(Context context) {
        return Puid.getPuid(context);
    }
}
