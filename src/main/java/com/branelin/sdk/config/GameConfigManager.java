/*
 * Holds game-level state in a shared singleton: a content version taken from an init map, and a
 * role id that setRoleId keeps in memory, persists and pushes to logging. buildInfoMap combines
 * the content version with the package name and a version value from FingerInfo, and toJson wraps
 * that map. The in-memory role id starts empty, and loadRoleId only reads the stored value without
 * assigning the field.
 */
package com.branelin.sdk.config;

import android.content.Context;

import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏信息管理类
 */
public class GameConfigManager {


    static class GameConfigHolder {
        static GameConfigManager instance = new GameConfigManager();
    }

    private GameConfigManager() {

    }

    public static GameConfigManager getInstance() {
        return GameConfigHolder.instance;
    }

    String contentVersion = "";
    String roleId = "";

    /**
     * Leaves the previous version untouched when the map is null or "gameContentVersion" is absent
     * or not a String.
     */
    public void loadFromMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        Object obj = map.get("gameContentVersion");
        if (obj == null || !(obj instanceof String)) {
            return;
        }
        contentVersion = (String) obj;
    }

    public String getContentVersion() {
        return contentVersion;
    }

    /**
     * The field is updated even for a blank id, but saveRoleId skips persisting blanks, so an
     * earlier stored non-blank id survives a blank call.
     */
    public void setRoleId(Context context, String roleId) {
        this.roleId = roleId;
        saveRoleId(context, roleId);
        JMData.setGlobalParam("cp_account_id", roleId);

        // Double-brace initializer builds a one-entry map in an anonymous HashMap subclass that
        // captures the roleId parameter.
        BranelinSDKEvents.logSDKInfo("SDK_setRoleId", new HashMap<String, Object>() {
            {
                put("roleId", roleId);
            }
        }, new BranelinSDKModuleInfo("sdk", "gameconfig"));
    }

    public String getRoleId() {
        return roleId;
    }

    final String prefsName = "pref_game_config";
    final String roleIdKey = "role_id";

    public String loadRoleId(Context context) {
        return PreferencesUtil.getString(context, prefsName, roleIdKey, "");
    }

    private void saveRoleId(Context context, String roleId) {
        if (StringUtil.isBlank(roleId)) {
            return;
        }
        PreferencesUtil.putString(context, prefsName, roleIdKey, roleId);
    }


    /**
     * 生成游戏包名版本信息
     *
     * @return 游戏包名版本信息JSONObject
     */
    public JSONObject toJson(Context context) {
        return new JSONObject(buildInfoMap(context));
    }

    public Map<String, Object> buildInfoMap(Context context) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("game_version", getInstance().getContentVersion());
        // A null context yields empty strings for both package fields instead of throwing.
        map.put("package_name", (context == null) ? "" : context.getPackageName());
        map.put("package_version", (context == null) ? "" : FingerInfo.getFinger(context).getSelfvc());
        return map;
    }

}
