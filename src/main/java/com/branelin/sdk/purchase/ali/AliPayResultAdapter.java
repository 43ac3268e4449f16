package com.branelin.sdk.purchase.ali;

/**
 * Hears of payments that init verified.
 */
public class AliPayResultAdapter {

    /**
     * Called once for each leftover payment that init verified; it does nothing unless overridden.
     */
    public void onVerifySuccess() {
    }
}
