/*
 * Subtype of LoginWithDeviceRequest that adds nothing; it only passes createAccount up.
 */
package com.branelin.authcore.info;

public class LoginWithOppoNetRequest extends LoginWithDeviceRequest {

    public LoginWithOppoNetRequest(boolean createAccount) {
        super(createAccount);
    }
}
