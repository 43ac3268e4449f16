/*
 * Returns a device id stored under "puid" in the SDK's default preferences, creating it on first
 * use.
 */
package com.base.id;

import android.content.Context;

import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;

import java.util.UUID;

/**
 * The install's device id: made once and kept in preferences.
 */
public class Puid {

    static final String PUID_KEY = "puid";

    public static synchronized String getPuid(Context context) {
        String puid = PreferencesUtil.getString(context, PUID_KEY);
        // A missing key reads as "", which counts as blank, so the first call creates the id.
        if (StringUtil.isBlank(puid)) {
            // Gives 32 hex characters, a random UUID with its dashes removed.
            puid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtil.putString(context, PUID_KEY, puid);
        }
        return puid;
    }
}
