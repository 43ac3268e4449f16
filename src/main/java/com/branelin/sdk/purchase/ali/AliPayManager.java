/*
 * Runs Alipay as a BasePayManager channel named "ALI_PAY". The shared pay asks the server for
 * params, this class hands them to AliPay, and the shared verify checks the receipt. Its listener
 * is the shared PayResultListener, and init re-verifies the store's unacknowledged payments.
 */
package com.branelin.sdk.purchase.ali;

import android.content.Context;

import com.alipay.sdk.app.AliPay;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayResultListener;
import com.branelin.stubs.BillingStandIn;

/**
 * Alipay: success is a payment the server verified.
 */
public class AliPayManager extends BasePayManager {

    public interface OnAliPayResultListener extends PayResultListener {
    }

    /**
     * The holder class loads only on the first getInstance call, so the single instance is made
     * lazily, and the JVM's class initialization creates it once.
     */
    private static class InstanceHolder {
        static AliPayManager instance = new AliPayManager();
    }

    public static AliPayManager getInstance() {
        return InstanceHolder.instance;
    }

    private AliPayManager() {
    }

    @Override
    protected String channel() {
        return "ALI_PAY";
    }

    @Override
    protected BillingStandIn store() {
        return AliPay.STORE;
    }

    @Override
    protected void launch(Context context, BranelinPayInfo payInfo, BranelinSDKPaymentParams params, boolean subscription, BillingStandIn.Callback callback) {
        // Only the server's order id and product id reach Alipay; the item id in payInfo and the
        // subscription flag are not passed on.
        AliPay.pay(context, params.getGameOrderId(), params.getProductId(), callback);
    }

    /**
     * Verifies the payments left unverified; each verified one goes to the adapter.
     */
    public void init(Context context, final AliPayResultAdapter adapter) {
        // Each unacknowledged receipt is verified on its own, so the adapter hears once per
        // receipt the server accepts; with none left, it hears nothing.
        verifyLeftPurchases(new Runnable() {
            @Override
            public void run() {
                adapter.onVerifySuccess();
            }
        });
    }
}
