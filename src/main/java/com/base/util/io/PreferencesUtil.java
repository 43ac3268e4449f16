/*
 * Reads and writes private SharedPreferences files by name.
 */
package com.base.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. The forms without a file name use the SDK's default file.
 */
public class PreferencesUtil {

    /**
     * The file used by every form that takes no file name.
     */
    static final String DEFAULT_FILE = "branelin_sdk_prefs";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key is missing.
     */
    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_FILE, key, "");
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    /**
     * Removes the key from the default file only. A later getString on it gives "" and a later
     * getLong gives 0.
     */
    public static void removeKey(Context context, String key) {
        prefs(context, DEFAULT_FILE).edit().remove(key).apply();
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static long getLong(Context context, String key) {
        return prefs(context, DEFAULT_FILE).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        // Written with apply(), like the string forms.
        prefs(context, DEFAULT_FILE).edit().putLong(key, value).apply();
    }
}
