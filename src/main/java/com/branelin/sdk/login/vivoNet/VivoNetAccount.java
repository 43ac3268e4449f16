package com.branelin.sdk.login.vivoNet;

import com.branelin.sdk.login.SignedInAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vivo game player.
 */
public class VivoNetAccount extends SignedInAccount {

    /**
     * Static and shared by every vivo account. While it is null, put drops the key, so app_id is
     * left out of the params.
     */
    private static String appId;

    /**
     * The vivo app id from sdkinfo.res, set at app init.
     */
    public static void setAppId(String id) {
        appId = id;
    }

    public VivoNetAccount(String playerId, String token) {
        super(playerId, token);
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.VIVO_NET;
    }

    /**
     * The sign-in token and the vivo app id, for the server to check.
     */
    @Override
    public JSONObject getAuthParams() {
        // Adds to the fresh object from SignedInAccount, so the token stays next to app_id.
        JSONObject params = super.getAuthParams();
        try {
            params.put("app_id", appId);
        } catch (JSONException e) {
            // not thrown for a string
        }
        return params;
    }
}
