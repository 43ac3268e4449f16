package com.branelin.sdk.purchase.func;

import com.branelin.core.info.BranelinSDKError;

/**
 * The outcomes the Alipay, WeChat Pay and vivo listeners share.
 */
public interface PayResultListener {

    /** The server verified the payment. */
    void onPaySuccess();

    /** Paid, but not verified yet. */
    void onPayProcessing();

    /**
     * Unpaid orders, params-request failures and server refusals all arrive here, told apart only
     * by the error.
     */
    void onPayFailed(BranelinSDKError error);

    /** The store did not answer in time. */
    void onPayTimeout();
}
