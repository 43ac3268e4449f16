/*
 * Wraps the server's login answer as a JSON object and answers questions about it. parse() accepts
 * text only when it carries a non-empty account_id. The link list is reached through links(),
 * which adds an empty link_accounts array to the data when it is absent, so lookups and additions
 * share one array. The link methods and toString() are synchronized on the instance, so adding a
 * link and writing the JSON out do not interleave.
 */
package com.branelin.sdk.login.account;

import com.base.util.LogUtil;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.BaseAdditionAccount.AccountType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK account of a login, from the server's answer:
 * {"account_id","session_token","access_token","character_id",
 * "link_accounts":[{"type","id"}],"relogin_account":{"type","account_id","relogin_token"}}.
 * toString() is that JSON, with the links added since.
 */
public class CommonAccount {

    private final JSONObject data;

    private CommonAccount(JSONObject data) {
        this.data = data;
    }

    /**
     * Null when the text is not an account.
     */
    public static CommonAccount parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // optString gives "" for a missing key, so JSON without account_id, or with an empty
            // one, is rejected as not an account.
            if (json.optString("account_id").isEmpty()) {
                return null;
            }
            return new CommonAccount(json);
        } catch (Exception e) {
            LogUtil.e("CommonAccount parse error:" + e);
            return null;
        }
    }

    public String getAccountId() {
        return data.optString("account_id");
    }

    public String getSessionToken() {
        return data.optString("session_token");
    }

    public String getAccessToken() {
        return data.optString("access_token");
    }

    public String getCharacterID() {
        return data.optString("character_id");
    }

    public String getDescription() {
        return "account " + getAccountId() + " links " + links();
    }

    private JSONArray links() {
        JSONArray links = data.optJSONArray("link_accounts");
        if (links == null) {
            links = new JSONArray();
            try {
                // Storing the new array in data means toString() afterwards includes
                // "link_accounts":[] even when the server sent none.
                data.put("link_accounts", links);
            } catch (JSONException e) {
                // not thrown for an array
            }
        }
        return links;
    }

    public synchronized boolean isLinkedWith(AccountType type) {
        if (type == null) {
            return false;
        }
        JSONArray links = links();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            // Compares by the type's name, the same string addLinkedAccount writes, so a link
            // added as OPPO matches a later check for OPPO_NET.
            if (link != null && type.getName().equals(link.optString("type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the id is one of the account's linked ids.
     */
    public synchronized boolean matchesAccountId(String id) {
        JSONArray links = links();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            // optString gives "" for a link without an id, so a null id never matches, while an
            // empty id matches such a link.
            if (link != null && link.optString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addLinkedAccount(BaseAdditionAccount account) {
        try {
            // Appends with no check for an existing link of the same type or id, so adding the
            // same account twice records it twice.
            links().put(new JSONObject().put("type", account.getAccountType().getName()).put("id", account.getId()));
        } catch (JSONException e) {
            LogUtil.e("addLinkedAccount error:" + e);
        }
    }

    public ReloginAccount getReloginAccount() {
        JSONObject relogin = data.optJSONObject("relogin_account");
        // An answer without relogin_account still yields a ReloginAccount, over an empty object,
        // whose getters return "" and UNKNOWN rather than null.
        return new ReloginAccount(relogin == null ? new JSONObject() : relogin);
    }

    @Override
    public synchronized String toString() {
        return data.toString();
    }

    /**
     * The link and token the account logs in again with.
     */
    public static class ReloginAccount {
        private final JSONObject data;

        ReloginAccount(JSONObject data) {
            this.data = data;
        }

        /**
         * UNKNOWN when the server gave no known type.
         */
        public AccountType getAccountType() {
            // A missing or unrecognised type makes fromName return null; e.g. "DEVICE" maps to
            // DEVICE and any other text to UNKNOWN.
            AccountType type = AccountType.fromName(data.optString("type"));
            return type == null ? AccountType.UNKNOWN : type;
        }

        public String getAccountId() {
            return data.optString("account_id");
        }

        public String getReloginToken() {
            return data.optString("relogin_token");
        }
    }
}
