/*
 * Runs WeChat Pay as a BasePayManager channel named "WECHAT_PAY". The shared pay fetches params,
 * launch sends the order id and product id to WeChatPay, and the shared verify checks the receipt.
 * Its listener extends PayResultListener with an init-failure call, and init re-verifies
 * unacknowledged payments.
 */
package com.branelin.sdk.purchase.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.WeChatPay;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayResultListener;
import com.branelin.stubs.BillingStandIn;

/**
 * WeChat Pay: success is a payment the server verified.
 */
public class WeChatPayManager extends BasePayManager {

    public interface OnWeChatPayResultListener extends PayResultListener {
        void onPayInitFailed(BranelinSDKError error);
    }

    private static class InstanceHolder {
        static WeChatPayManager instance = new WeChatPayManager();
    }

    public static WeChatPayManager getInstance() {
        return InstanceHolder.instance;
    }

    private WeChatPayManager() {
    }

    @Override
    protected String channel() {
        return "WECHAT_PAY";
    }

    @Override
    protected BillingStandIn store() {
        return WeChatPay.STORE;
    }

    @Override
    protected void launch(Context context, BranelinPayInfo payInfo, BranelinSDKPaymentParams params, boolean subscription, BillingStandIn.Callback callback) {
        // Only the server's order id and product id reach WeChat Pay; payInfo and the subscription
        // flag are not passed on.
        WeChatPay.sendPayReq(context, params.getGameOrderId(), params.getProductId(), callback);
    }

    /**
     * Verifies the payments left unverified; each verified one goes to the adapter.
     */
    public void init(Context context, final WeChatPayResultAdapter adapter) {
        // Each unacknowledged receipt is verified on its own, so the adapter hears once per
        // receipt the server accepts and nothing when none are left.
        verifyLeftPurchases(new Runnable() {
            @Override
            public void run() {
                adapter.onVerifySuccess();
            }
        });
    }
}
