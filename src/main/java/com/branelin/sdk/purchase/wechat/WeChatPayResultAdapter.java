package com.branelin.sdk.purchase.wechat;

/**
 * Hears of payments that init verified.
 */
public class WeChatPayResultAdapter {

    /**
     * Called once for each leftover payment that init verified; it does nothing unless overridden.
     */
    public void onVerifySuccess() {
    }
}
