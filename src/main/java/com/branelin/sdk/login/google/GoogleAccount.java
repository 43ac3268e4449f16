/*
 * Sign-in account that reports the type GOOGLE; id, token and auth params come from
 * SignedInAccount.
 */
package com.branelin.sdk.login.google;

import com.branelin.sdk.login.SignedInAccount;

/**
 * A Google Play Games player.
 */
public class GoogleAccount extends SignedInAccount {

    public GoogleAccount(String playerId, String token) {
        super(playerId, token);
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.GOOGLE;
    }
}
