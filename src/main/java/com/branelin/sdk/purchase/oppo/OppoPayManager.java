/*
 * Runs OPPO pay as a BasePayManager channel named "OPPO_PAY". The shared pay fetches params,
 * launch hands OPPO's order id, amount and product name to GameCenterSDK, and the shared verify
 * checks the receipt. Its listener has no processing outcome, so a paid order whose receipt could
 * not be sent is reported as a timeout.
 */
package com.branelin.sdk.purchase.oppo;

import android.content.Context;

import com.nearme.game.sdk.GameCenterSDK;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayResultListener;
import com.branelin.stubs.BillingStandIn;

/**
 * OPPO pay, with the OPPO params: success is a payment the server verified; a payment not
 * verified yet counts as a timeout, for polling to deliver.
 */
public class OppoPayManager extends BasePayManager {

    public interface OnOppoPayResultListener {
        void onPaySuccess();

        void onPayFailed(BranelinSDKError error);

        void onPayTimeout();
    }

    private static class InstanceHolder {
        static OppoPayManager instance = new OppoPayManager();
    }

    public static OppoPayManager getInstance() {
        return InstanceHolder.instance;
    }

    private OppoPayManager() {
    }

    @Override
    protected String channel() {
        return "OPPO_PAY";
    }

    @Override
    protected BillingStandIn store() {
        return GameCenterSDK.STORE;
    }

    @Override
    protected void launch(Context context, BranelinPayInfo payInfo, BranelinSDKPaymentParams params, boolean subscription, BillingStandIn.Callback callback) {
        // The params must be OppoPaymentParams, so the params request has to build that type for
        // this channel; any other type makes this cast throw ClassCastException.
        OppoPaymentParams oppo = (OppoPaymentParams) params;
        GameCenterSDK.doPay(context, oppo.getGameOrderId(), oppo.getAmount(), oppo.getProductName(), callback);
    }

    public void pay(Context context, BranelinPayInfo payInfo, final OnOppoPayResultListener listener) {
        // Goes through the shared pay that takes a PayResultListener, which runs the flow with the
        // subscription flag false.
        pay(context, payInfo, new PayResultListener() {
            @Override
            public void onPaySuccess() {
                listener.onPaySuccess();
            }

            @Override
            public void onPayProcessing() {
                // Verify pending is reported as onPayTimeout, so the listener gets the same call
                // for a store that never answered and for a receipt left to be verified later.
                listener.onPayTimeout();
            }

            @Override
            public void onPayFailed(BranelinSDKError error) {
                listener.onPayFailed(error);
            }

            @Override
            public void onPayTimeout() {
                listener.onPayTimeout();
            }
        });
    }
}
