/*
 * Runs vivo pay as a BasePayManager channel named "VIVO_PAY". The shared pay fetches params,
 * launch hands vivo's order id, amount and signature to VivoUnionSDK, and the shared verify checks
 * the receipt. Its listener is the shared PayResultListener, and init re-verifies unacknowledged
 * payments.
 */
package com.branelin.sdk.purchase.vivo;

import android.content.Context;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayResultListener;
import com.branelin.stubs.BillingStandIn;

/**
 * vivo pay, with the vivo params: success is a payment the server verified.
 */
public class VivoPayManager extends BasePayManager {

    public interface OnVivoPayResultListener extends PayResultListener {
    }

    private static class InstanceHolder {
        static VivoPayManager instance = new VivoPayManager();
    }

    public static VivoPayManager getInstance() {
        return InstanceHolder.instance;
    }

    private VivoPayManager() {
    }

    @Override
    protected String channel() {
        return "VIVO_PAY";
    }

    @Override
    protected BillingStandIn store() {
        return VivoUnionSDK.STORE;
    }

    @Override
    protected void launch(Context context, BranelinPayInfo payInfo, BranelinSDKPaymentParams params, boolean subscription, BillingStandIn.Callback callback) {
        // The params must be VivoPaymentParams, so the params request has to build that type for
        // this channel; any other type makes this cast throw ClassCastException.
        VivoPaymentParams vivo = (VivoPaymentParams) params;
        VivoUnionSDK.payV2(context, vivo.getGameOrderId(), vivo.getAmount(), vivo.getVivoSignature(), callback);
    }

    /**
     * Verifies the payments left unverified; each verified one goes to the adapter.
     */
    public void init(Context context, final VivoPayResultAdapter adapter) {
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
