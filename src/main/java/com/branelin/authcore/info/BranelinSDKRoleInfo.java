/*
 * A role report holding a character and its server, which it can turn into JSON.
 */
package com.branelin.authcore.info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's role, reported once it is loaded.
 */
public class BranelinSDKRoleInfo extends BaseTaskStartInfo {

    private final String characterName;
    private final String characterID;
    private final int characterLevel;
    private final String serverName;
    private final String serverID;

    public BranelinSDKRoleInfo(Context context, String characterName, String characterID, int characterLevel, String serverName, String serverID) {
        // The context goes to the base task info; the role fields are kept here.
        super(context);
        this.characterName = characterName;
        this.characterID = characterID;
        this.characterLevel = characterLevel;
        this.serverName = serverName;
        this.serverID = serverID;
    }

    /**
     * Builds a new object on each call. The keys match the field names, so the values Hero, c-1,
     * 12, East, s-1 give
     * {"characterName":"Hero","characterID":"c-1","characterLevel":12,"serverName":"East","serverID":"s-1"}.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("characterName", characterName)
                    .put("characterID", characterID)
                    .put("characterLevel", characterLevel)
                    .put("serverName", serverName)
                    .put("serverID", serverID);
        } catch (JSONException e) {
            // only thrown for non-finite numbers, which a role does not hold
        }
        return json;
    }
}
