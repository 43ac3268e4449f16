package com.tencent.mm.opensdk;

import android.content.Context;

import com.branelin.stubs.BillingStandIn;

/**
 * Stand-in for WeChat Pay: a payment is unpaid unless a test pays it.
 */
public class WeChatPay {

    public static final BillingStandIn STORE = new BillingStandIn();

    public static void sendPayReq(Context context, String outTradeNo, String body, BillingStandIn.Callback callback) {
        STORE.purchase(outTradeNo, body, false, callback);
    }
}
