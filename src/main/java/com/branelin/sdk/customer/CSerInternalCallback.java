package com.branelin.sdk.customer;

/**
 * What the customer-service page may ask the SDK for.
 */
public interface CSerInternalCallback {

    /** Sends the SDK info to the page. */
    void sendSdkInfo();
}
