package com.alipay.sdk.app;

import android.content.Context;

import com.branelin.stubs.BillingStandIn;

/**
 * Stand-in for Alipay: a payment is unpaid unless a test pays it.
 */
public class AliPay {

    public static final BillingStandIn STORE = new BillingStandIn();

    public static void pay(Context context, String outTradeNo, String subject, BillingStandIn.Callback callback) {
        STORE.purchase(outTradeNo, subject, false, callback);
    }
}
