package com.branelin.sdk.login.google;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play Games player.
 */
public class GoogleAccount extends BaseAdditionAccount {

    private final String playerId;
    private final String token;

    public GoogleAccount(String playerId, String token) {
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.GOOGLE;
    }

    @Override
    public Object getToken() {
        return token;
    }

    /**
     * {"token": the sign-in token}, for the server to check.
     */
    @Override
    public JSONObject getAuthParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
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
