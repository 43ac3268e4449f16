package com.branelin.authcore;

import com.branelin.sdk.login.account.CommonAccount;

/**
 * The logged-in account as the game sees it: its id and access token.
 */
public class BranelinSDKAccessToken {

    private final String accountId;
    private final String token;

    private BranelinSDKAccessToken(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    /**
     * Reads the account's id and token once; the token keeps those values.
     */
    public static BranelinSDKAccessToken parse(CommonAccount account) {
        return new BranelinSDKAccessToken(account.getAccountId(), account.getAccessToken());
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
