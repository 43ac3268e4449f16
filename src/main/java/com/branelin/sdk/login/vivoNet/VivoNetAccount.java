package com.branelin.sdk.login.vivoNet;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vivo game player.
 */
public class VivoNetAccount extends BaseAdditionAccount {

    private static String appId;

    /**
     * The vivo app id from sdkinfo.res, set at app init.
     */
    public static void setAppId(String id) {
        appId = id;
    }

    private final String playerId;
    private final String token;

    public VivoNetAccount(String playerId, String token) {
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.VIVO_NET;
    }

    @Override
    public Object getToken() {
        return token;
    }

    /**
     * {"token": the sign-in token, "app_id": the vivo app id}, for the server to check.
     */
    @Override
    public JSONObject getAuthParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("app_id", appId);
        } catch (JSONException e) {
            // not thrown for a string
        }
        return params;
    }

    @Override
    public String getId() {
        return playerId;
    }
}
