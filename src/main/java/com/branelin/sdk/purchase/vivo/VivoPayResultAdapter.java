package com.branelin.sdk.purchase.vivo;

/**
 * Hears of payments that init verified.
 */
public class VivoPayResultAdapter {

    /**
     * Called once for each leftover payment that init verified; it does nothing unless overridden.
     */
    public void onVerifySuccess() {
    }
}
