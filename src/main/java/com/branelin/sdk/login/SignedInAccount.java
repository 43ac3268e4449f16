package com.branelin.sdk.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player a provider's sign-in gave: the player's id and the sign-in token.
 */
public abstract class SignedInAccount extends BaseAdditionAccount {

    private final String playerId;
    private final String token;

    /**
     * Neither value is checked. A null token leaves "token" out of getAuthParams, because
     * org.json's put with null removes the key.
     */
    protected SignedInAccount(String playerId, String token) {
        this.playerId = playerId;
        this.token = token;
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
        // A new object is built on each call, so VivoNetAccount can add to it without touching
        // shared state.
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
