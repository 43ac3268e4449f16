package com.branelin.sdk.login.oppoNet;

import com.branelin.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OPPO game-center player.
 */
public class OppoNetAccount extends BaseAdditionAccount {

    private final String playerId;
    private final String token;

    public OppoNetAccount(String playerId, String token) {
        this.playerId = playerId;
        this.token = token;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.OPPO_NET;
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
