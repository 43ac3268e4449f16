package com.branelin.authcore;

/**
 * An account of another provider linked to the SDK account.
 */
public class BranelinSDKThirdPartyAccount {

    /**
     * Package-private with no setters: only code in this package fills them.
     */
    BranelinSDKAccountType type;
    String id;

    public BranelinSDKAccountType getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
