/*
 * Reads a JSON config from the app's assets once, caches it in a static field and serves lookups
 * keyed by the ConfigName enum. Each getter goes through loadConfig, which uses double-checked
 * locking so only the first caller does the I/O. Any failure while loading caches an empty
 * JSONObject, after which lookups return empty strings or fallbacks without retrying. Helpers
 * assemble the game id, publisher and distributor into JSON or maps for reporting, and
 * getSdkInfoMap supplies a fixed SDK name and version.
 */
package com.branelin.sdk.config;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取sdkinfo信息，数据从assets中的sdkinfo.res文件读取后缓存
 */
public class SDKConfigManager {

    /**
     * 配置文件名称
     */
    static final String CONFIG_FILE_NAME = "sdkinfo.res";

    /**
     * sdkinfo.res从assets中读取进来后的缓存对象
     */
    private static JSONObject cachedConfig;


    /**
     * 读取配置文件（目前的配置文件为sdkinfo.res）,读取失败或者读不到任何东西都不会抛出异常
     *
     * @return JSONObject对象，从sdkinfo.res中读取得到,若有异常，返回空的JSONObject
     */
    private static JSONObject loadConfig(Context context) {
        // 如果缓存有值，直接返回
        if (cachedConfig != null) {
            return cachedConfig;
        }

        // The second null check inside the lock stops two threads that both saw null from loading
        // the file twice.
        synchronized (SDKConfigManager.class) {
            if (cachedConfig != null) {
                return cachedConfig;
            }
            // 否则从sdkinfo.res中读取
            LogUtil.e("testLoggetPropertyContent");
            StringBuilder configContent = new StringBuilder();
            try {
                InputStream is = null;
                try {
                    is = context.getAssets().open(CONFIG_FILE_NAME);
                } catch (Throwable e0) {

                }
                // When the exact name cannot be opened, the first root asset whose name begins
                // with it is used instead, such as that name followed by a suffix; if none
                // matches, the thrown exception lands in the catch below.
                if (is == null) {
                    context.getAssets().list("");
                    String[] filePath = context.getAssets().list("");
                    String configFile = null;
                    for (String filenameStr : filePath) {
                        if (filenameStr.startsWith(CONFIG_FILE_NAME)) {
                            configFile = filenameStr;
                            break;
                        }
                    }
                    if (configFile == null) {
                        LogUtil.e("djtest not found configFile");
                        throw new Exception("not found configFile");
                    }

                    is = context.getAssets().open(configFile);
                }

                // Lines are concatenated with no separator, which JSON tolerates because newlines
                // between tokens are only whitespace; try-with-resources closes the reader and the
                // asset stream under it.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        configContent.append(line);
                    }
                }
                String configConentStr = configContent.toString();
                cachedConfig = new JSONObject(configConentStr);
                LogUtil.e("testLoggetPropertyContent finish:" + configConentStr);
            } catch (Exception e) {
                LogUtil.e("testLoggetPropertyContent error");
                e.printStackTrace();
                // Caching an empty object on failure means the file is not read again for the rest
                // of the process.
                cachedConfig = new JSONObject();
            }
        }
        return cachedConfig;
    }

    /**
     * 判断配置文件中是否具有{@link ConfigName#KEY_GAMEID},
     * {@link ConfigName#KEY_PUBLISHER}和{@link ConfigName#KEY_DISTRIBUTOR}配置项
     *
     * @return 若配置文件中含有上述三项配置则返回true,否则返回false
     */
    public static boolean hasRequiredKeys(Context context) {
        // With a null context the check returns true without reading the config.
        if (context == null) {
            return true;
        }
        // Checks game id, publisher and distributor in that order and returns false at the first
        // blank one.
        if (StringUtil.isBlank(getString(ConfigName.KEY_GAMEID, context))) {
            return false;
        }

        if (StringUtil.isBlank(getString(ConfigName.KEY_PUBLISHER, context))) {
            return false;
        }

        if (StringUtil.isBlank(getString(ConfigName.KEY_DISTRIBUTOR, context))) {
            return false;
        }

        return true;
    }

    public static String getString(ConfigName name, Context context) {
        JSONObject config = loadConfig(context);
        if (config == null) {
            return null;
        }
        // optString returns "" for a missing key, so callers see an empty string rather than null
        // for absent entries; a non-string value comes back in its string form.
        String value = config.optString(name.toString());

        return value;
    }

    /**
     * Blank includes the empty string a missing key produces, so an absent entry returns
     * defaultValue.
     */
    public static String getStringOrDefault(ConfigName name, Context context, String defaultValue) {
        String value = getString(name, context);
        return StringUtil.isBlank(value) ? defaultValue : value;
    }

    /**
     * optBoolean accepts a JSON boolean or the strings "true" and "false" in any case; a missing
     * key or any other value yields fallbackValue.
     */
    public static boolean getBoolean(ConfigName configName, boolean fallbackValue, Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config == null) {
                return fallbackValue;
            }
            return config.optBoolean(configName.toString(), fallbackValue);
        } catch (Exception e) {
            return fallbackValue;
        }
    }

    /**
     * 获取sdkinfo的JSON Array格式，用于记录日志
     *
     * @return sdkinfo（JSON Array格式）
     */
    public static JSONArray getSdkInfoArray() {
        // Wraps the single SDK info map in a one-element array.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new JSONObject(getSdkInfoMap()));
        return jsonArray;
    }

    /**
     * 获取sdkinfo的Map格式
     *
     * @return sdkinfo（Map格式）
     */
    public static Map<String, Object> getSdkInfoMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "BRANELIN_SDK");
        map.put("version", 1);
        return map;
    }

    /**
     * 获取发行商、渠道信息JSONObject
     *
     * @return 发行商、渠道信息JSONObject，注意发行商、渠道信息是SDK从sdkinfo.res中获取
     */
    public static JSONObject getPublisherInfoJson(Context context) {
        return new JSONObject(getPublisherInfo(context));
    }

    /**
     * 获取游戏ID、发行商、渠道信息
     */
    public static JSONObject getGameInfo(Context context) {
        // put can throw JSONException; in that case the partly filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ConfigName.KEY_GAMEID.toString(), getString(ConfigName.KEY_GAMEID, context));
            jsonObject.put(ConfigName.KEY_PUBLISHER.toString(), getString(ConfigName.KEY_PUBLISHER, context));
            jsonObject.put(ConfigName.KEY_DISTRIBUTOR.toString(), getString(ConfigName.KEY_DISTRIBUTOR, context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    /**
     * 获取发行商、渠道信息Map
     *
     * @return 发行商、渠道信息Map，注意发行商、渠道信息是SDK从sdkinfo.res中获取
     */
    public static Map<String, Object> getPublisherInfo(Context context) {
        Map<String, Object> map = new HashMap<>();
        // Holds the same publisher and distributor values as getGameInfo, without game_id, as a
        // Map.
        map.put(ConfigName.KEY_PUBLISHER.toString(), getString(ConfigName.KEY_PUBLISHER, context));
        map.put(ConfigName.KEY_DISTRIBUTOR.toString(), getString(ConfigName.KEY_DISTRIBUTOR, context));
        return map;
    }

    /**
     * 配置项名称，必要与sdkinfo.res中配置项的key保持一致
     */
    public enum ConfigName {
        /**
         * 游戏ID
         */
        KEY_GAMEID("game_id"),

        /**
         * 出版方
         */
        KEY_PUBLISHER("publisher"),

        /**
         * 分发方
         */
        KEY_DISTRIBUTOR("distributor"),

        /**
         * 头条appid
         */
        KEY_TOUTIAO_MOBILE_APPID("toutiao_mobile_appid"),

        /**
         * 头条渠道
         */
        KEY_TOUTIAO_CHANNEL("toutiao_channel"),

        /**
         * 头条appname
         */
        KEY_TOUTIAO_APPNAME("toutiao_appname"),

        /**
         * OPPO appappsecret
         */
        KEY_OPPO_APPAPPSECRET("oppo_app_secret"),

        KEY_VIVO_APPID("vivo_appid"),

        KEY_GOOGLE_PLAY_GAMES_CLIENT_ID("google_play_games_client_id"),

        KEY_GOOGLE_PLAY_PUBLIC_KEY("google_play_public_key"),

        KEY_BUGLY_APPID("bugly_app_id"),

        KEY_APPSFLYER_KEY("appsflyer_dev_key"),


        //AppsFlyer是否收集android_id
        KEY_AF_COLLECT_ANDROID_ID("af_collect_android_id"),

        KEY_DISABLE_LOGIN("disable_login"),

        KEY_ENABLE_START_PUSH("enable_start_push"),// 启动后是否主动推送

        // 服务器地址
        KEY_SERVER_URL("server_url")
        ;


        /**
         * The asset key for this constant; toString returns it, so name.toString() is the JSON
         * lookup key, e.g. KEY_GAMEID looks up "game_id".
         */
        private String key;

        ConfigName(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
