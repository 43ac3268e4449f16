/*
 * Runs Google Play billing as a BasePayManager channel named "GOOGLE_PLAY_STORE" and turns the
 * shared outcomes into number codes for its listener. pay forwards the subscription flag to the
 * billing flow, and init re-verifies receipts left unacknowledged. restoreSubs sends every stored
 * subscription to the server again and reports success once all are verified, or the first
 * failure.
 */
package com.branelin.sdk.purchase.google;

import android.content.Context;

import com.android.billingclient.GooglePlayBilling;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.stubs.BillingStandIn;

import org.json.JSONObject;

import java.util.List;

/**
 * Google Play billing. Result codes: 105 verified and 106 pending through onResultCode; 101
 * unpaid, 103 no answer in time, 104 paid but not verified yet, 107 refused through
 * onResultError.
 */
public class GooglePayManager extends BasePayManager {

    public interface OnGooglePayResultListener {
        void onResultCode(int code);

        void onResultError(int code, BranelinSDKError error);
    }

    public interface OnRestoreSubsResultListener {
        void onRestoreSuccess();

        void onRestoreFailed(BranelinSDKError error);
    }

    private static class InstanceHolder {
        static GooglePayManager instance = new GooglePayManager();
    }

    public static GooglePayManager getInstance() {
        return InstanceHolder.instance;
    }

    private GooglePayManager() {
    }

    @Override
    protected String channel() {
        return "GOOGLE_PLAY_STORE";
    }

    @Override
    protected BillingStandIn store() {
        return GooglePlayBilling.STORE;
    }

    @Override
    protected void launch(Context context, BranelinPayInfo payInfo, BranelinSDKPaymentParams params, boolean subscription, BillingStandIn.Callback callback) {
        // Of these channels, the only one that launches by the store's item id from payInfo and
        // forwards the subscription flag; the order id still comes from the server's params.
        GooglePlayBilling.launchBillingFlow(context, payInfo.getItemId(), params.getGameOrderId(), subscription, callback);
    }

    /**
     * Verifies the purchases left unverified; each verified one is code 105 to the adapter.
     */
    public void init(Context context, final GooglePayResultAdapter adapter) {
        verifyLeftPurchases(new Runnable() {
            @Override
            public void run() {
                // Every receipt the server accepts gives one code 105, the same code a live pay
                // reports for success.
                adapter.onResultCode(105);
            }
        });
    }

    public void pay(Context context, BranelinPayInfo payInfo, boolean isSubs, final OnGooglePayResultListener listener) {
        // Verified gives 105 through onResultCode. Through onResultError: unpaid gives 101, a
        // refused receipt or failed params request 107, a paid order whose receipt went unsent
        // 104, and no store answer 103.
        pay(context, payInfo, isSubs, new PayOutcome() {
            @Override
            protected void onVerified() {
                listener.onResultCode(105);
            }

            @Override
            protected void onUnpaid(BranelinSDKError error) {
                listener.onResultError(101, error);
            }

            @Override
            protected void onFailed(BranelinSDKError error) {
                listener.onResultError(107, error);
            }

            @Override
            protected void onVerifyPending(BranelinSDKError error) {
                listener.onResultError(104, error);
            }

            @Override
            protected void onTimeout() {
                // The shared timeout carries no error, so this builds one with code 103 in the
                // client domain.
                listener.onResultError(103, BranelinSDKError.newBuilder(103).setMessage("googlePayTimeout")
                        .setDomain("SDKErrorDomainSDKClient").build());
            }
        });
    }

    /**
     * Has the server verify every subscription the store holds again.
     */
    public void restoreSubs(Context context, final OnRestoreSubsResultListener listener) {
        List<JSONObject> subscriptions = GooglePlayBilling.STORE.subscriptions();
        // With no subscriptions there is nothing to verify, so success is reported at once and no
        // request is sent.
        if (subscriptions.isEmpty()) {
            listener.onRestoreSuccess();
            return;
        }
        // The arrays let the anonymous outcomes below change the count and flag they share; left
        // counts receipts not yet verified.
        final int[] left = {subscriptions.size()};
        final boolean[] failed = {false};
        for (JSONObject receipt : subscriptions) {
            verify(receipt, new PayOutcome() {
                @Override
                protected void onVerified() {
                    // Success needs every receipt verified: failures never decrease left. With 3
                    // receipts, 2 verified and 1 refused, left stops at 1 and only onRestoreFailed
                    // runs.
                    if (--left[0] == 0 && !failed[0]) {
                        listener.onRestoreSuccess();
                    }
                }

                @Override
                protected void onFailed(BranelinSDKError error) {
                    fail(error);
                }

                @Override
                protected void onVerifyPending(BranelinSDKError error) {
                    // A receipt that could not be sent counts as a failed restore too, the same as
                    // one the server refused.
                    fail(error);
                }

                private void fail(BranelinSDKError error) {
                    // Only the first failure reaches the listener and later ones are dropped, so
                    // onRestoreFailed runs at most once per call.
                    if (!failed[0]) {
                        failed[0] = true;
                        listener.onRestoreFailed(error);
                    }
                }
            });
        }
    }
}
