/*
 * Subtype of LoginWithDeviceRequest that adds nothing; it only passes createAccount up.
 */
package com.branelin.authcore.info;

public class LoginWithGooglePlayGameRequest extends LoginWithDeviceRequest {

    public LoginWithGooglePlayGameRequest(boolean createAccount) {
        super(createAccount);
    }
}
