package com.branelin.authcore.info;

/**
 * A login request; the other login requests extend it.
 */
public class LoginWithDeviceRequest {

    /**
     * Fixed at construction; the subclasses pass it through unchanged and add no fields.
     */
    private final boolean createAccount;

    /**
     * createAccount: make a new SDK account when the login's account is unknown.
     */
    public LoginWithDeviceRequest(boolean createAccount) {
        this.createAccount = createAccount;
    }

    public boolean isCreateAccount() {
        return createAccount;
    }
}
