package com.branelin.sdk.login;

import com.branelin.sdk.login.BaseAdditionAccount.AccountType;

import org.json.JSONObject;

/**
 * What a login sends to the server: the link account's type and id, and how it is proved.
 */
public interface SdkLoginInfo {

    AccountType getAccountType();

    JSONObject getAuthParams();

    String getId();

    /**
     * BaseAdditionAccount builds this as the type's name plus "_AUTH", e.g. "VIVO_NET_AUTH".
     */
    String getAuthMethod();
}
