/*
 * Sign-in account that reports the type OPPO_NET; id, token and auth params come from
 * SignedInAccount.
 */
package com.branelin.sdk.login.oppoNet;

import com.branelin.sdk.login.SignedInAccount;

/**
 * An OPPO game-center player.
 */
public class OppoNetAccount extends SignedInAccount {

    public OppoNetAccount(String playerId, String token) {
        super(playerId, token);
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.OPPO_NET;
    }
}
