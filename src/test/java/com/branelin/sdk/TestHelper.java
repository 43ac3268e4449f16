package com.branelin.sdk;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdkserver.SdkServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

/**
 * Shared by the tests: starts the server stand-in and waits on the main looper.
 */
public class TestHelper {

    /**
     * Starts the server stand-in on the port of server_url in sdkinfo.res.
     */
    public static SdkServer startServer() throws Exception {
        String url = SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_SERVER_URL, RuntimeEnvironment.getApplication());
        // Only the port is used; the server listens where server_url points.
        return SdkServer.start(URI.create(url).getPort());
    }

    /**
     * Holds the untouched config from before the first change. It is null when nothing has been
     * changed.
     */
    private static JSONObject sdkinfo;

    private static Field sdkinfoCache() throws Exception {
        // Reads one key first so the cache is filled before the field is read.
        SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_GAMEID, RuntimeEnvironment.getApplication());
        Field cache = SDKConfigManager.class.getDeclaredField("cachedConfig");
        cache.setAccessible(true);
        return cache;
    }

    /**
     * Changes one sdkinfo.res setting until restoreSdkSettings.
     */
    public static void setSdkSetting(String key, Object value) throws Exception {
        Field cache = sdkinfoCache();
        JSONObject now = (JSONObject) cache.get(null);
        // Only the first change saves the original. Later changes build on the changed copy, but
        // restore still returns to the file's values.
        if (sdkinfo == null) {
            sdkinfo = now;
        }
        // The config is copied through toString, so the saved original is never modified.
        cache.set(null, new JSONObject(now.toString()).put(key, value));
    }

    public static void restoreSdkSettings() throws Exception {
        if (sdkinfo != null) {
            sdkinfoCache().set(null, sdkinfo);
            sdkinfo = null;
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after about ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep each give up after roughly ten seconds, plus idling time.
        for (int i = 0; i < 1000; i++) {
            // Idling before each check lets posted callbacks run, so the condition can become
            // true.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Records what an SDK callback answered: the result or the error.
     */
    public static class Answer<T> implements BranelinSDKCallback<T> {
        /**
         * More than one answer can arrive. await returns only the first.
         */
        public final List<Object> got = new ArrayList<>();

        @Override
        public void success(T result) {
            got.add(result);
        }

        @Override
        public void failure(BranelinSDKError error) {
            got.add(error);
        }

        public Object await() throws Exception {
            waitUntil(() -> !got.isEmpty());
            return got.get(0);
        }
    }
}
