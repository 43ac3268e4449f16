package com.branelin.sdk.purchase.func;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.network.UrlManager;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.VerifyPurchaseRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.stubs.BillingStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A pay channel: asks the server for the order's params (for the distributor in sdkinfo.res),
 * hands them to the channel's store, and has the server verify the store's receipt. Each channel
 * maps the outcome onto its own listener.
 */
public abstract class BasePayManager {

    /** How long the store may take to answer. */
    static final long PAY_TIMEOUT_MS = 120 * 1000L;

    /**
     * What a pay try ends in. Each outcome only logs unless a channel overrides it.
     */
    protected abstract static class PayOutcome {
        /** The server verified the store's receipt. */
        protected void onVerified() {
        }

        /** The store says the order was not paid. */
        protected void onUnpaid(BranelinSDKError error) {
            LogUtil.e("pay unpaid:" + error);
        }

        /** The params request failed, or the server refused the receipt. */
        protected void onFailed(BranelinSDKError error) {
            LogUtil.e("pay failed:" + error);
        }

        /** Paid, but the receipt could not be sent; init verifies it later. */
        protected void onVerifyPending(BranelinSDKError error) {
            LogUtil.e("pay verify pending:" + error);
        }

        /** The store did not answer in time. */
        protected void onTimeout() {
            LogUtil.e("pay timeout");
        }
    }

    /** The channel's name, e.g. "ALI_PAY". */
    protected abstract String channel();

    /** The channel's store. */
    protected abstract BillingStandIn store();

    /** Hands the order and its params to the store. */
    protected abstract void launch(Context context, BranelinPayInfo payInfo, BranelinSDKPaymentParams params, boolean subscription, BillingStandIn.Callback callback);

    /**
     * Steps run in order: the params request, then launch with a timeout armed, then verify of the
     * store's first answer. If the params request fails, the store is never opened.
     */
    protected void pay(final Context context, final BranelinPayInfo payInfo, final boolean subscription, final PayOutcome outcome) {
        // With no distributor configured, the request is sent with an empty string.
        String distributor = SDKConfigManager.getStringOrDefault(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context, "");
        new CmdPurchaseGetPaymentParams(distributor).requestPaymentParams(new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams params) {
                // The timeout is posted to the main thread, whatever thread the params arrive on.
                final Handler handler = new Handler(Looper.getMainLooper());
                // Shared by the timeout and the store callback so only one of them reports; it is
                // an array so the anonymous classes can change it.
                final boolean[] answered = {false};
                final Runnable timeout = new Runnable() {
                    @Override
                    public void run() {
                        // Set first so that a store answer arriving after the timeout is dropped
                        // instead of being reported a second time.
                        answered[0] = true;
                        outcome.onTimeout();
                    }
                };
                // Armed before launch, so even a store that answers from inside launch cancels it.
                // 120 * 1000 ms is two minutes.
                handler.postDelayed(timeout, PAY_TIMEOUT_MS);
                launch(context, payInfo, params, subscription, new BillingStandIn.Callback() {
                    /** True for the store's first answer, if it came before the timeout. */
                    private boolean firstAnswer() {
                        if (answered[0]) {
                            return false;
                        }
                        answered[0] = true;
                        // Stops the timeout from reporting after a real answer.
                        handler.removeCallbacks(timeout);
                        return true;
                    }

                    @Override
                    public void onPaid(JSONObject receipt) {
                        if (firstAnswer()) {
                            // A paid receipt is not yet a success; only the server's verify leads
                            // to onVerified.
                            verify(receipt, outcome);
                        }
                    }

                    @Override
                    public void onUnpaid(String reason) {
                        if (firstAnswer()) {
                            // Code 2 in the client domain; the store's reason text is kept in the
                            // message.
                            outcome.onUnpaid(BranelinSDKError.newBuilder(2).setMessage(channel() + " unpaid: " + reason)
                                    .setDomain("SDKErrorDomainSDKClient").build());
                        }
                    }
                });
            }

            @Override
            public void onError(BranelinSDKError error) {
                // On this path the store is never launched and no timeout is armed.
                outcome.onFailed(error);
            }
        }, payInfo.getSdkOrderID(), payInfo.getPayload(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }

    /**
     * Sends the receipt to the server's receipt-verify API; a verified purchase is acknowledged at
     * the store.
     */
    protected void verify(final JSONObject receipt, final PayOutcome outcome) {
        // game_order_id comes from the receipt's order_id; a receipt without one sends an empty
        // string.
        JSONObject body = new JSONObject();
        try {
            // The timestamp is in seconds, e.g. 1700000000123 ms becomes 1700000000.
            body.put("game_order_id", receipt.optString("order_id"))
                    .put("channel", channel())
                    .put("receipt", receipt)
                    .put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            // not thrown for these values
        }
        // Called after every field is put, so it sees the complete body.
        WebUtil.encryptSHA256(body);
        Call<SDKServerRespone> call = UrlManager.getServerApi().create(VerifyPurchaseRequest.class)
                .verifyPurchase(HeaderManager.getInstance().getHeadersMap(), body.toString());
        SDKRetrofitHelper.getInstance().enqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                // Success needs both an HTTP 2xx reply and a successful state in the body.
                if (response.isSuccessful() && SDKRetrofitHelper.isSuccess(response.body().getState())) {
                    // The purchase is acknowledged only after the server accepts it; refused or
                    // pending receipts are not acknowledged here.
                    store().acknowledge(receipt.optString("purchase_token"));
                    outcome.onVerified();
                } else {
                    // 10014 is used when HTTP succeeded but the state did not; 10013 is used for a
                    // non-2xx reply.
                    outcome.onFailed(BranelinSDKError.newBuilder(response.isSuccessful() ? 10014 : 10013)
                            .setMessage(channel() + " verifyError")
                            .setHttpCode(response.code())
                            .setExtra(response.body() == null ? "" : response.body().toString())
                            .setDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                // A network failure is reported as pending, not as failed: the store took the
                // payment, but the server never judged the receipt.
                outcome.onVerifyPending(BranelinSDKError.newBuilder(10012).setMessage(channel() + " verifyNetworkError")
                        .setCause(t).setDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public void onRetryFailure(Call<SDKServerRespone> call, Throwable t, int retryCount) {
            }

            @Override
            public long getRetryDelay(int retryCount) {
                // A fixed 5000 ms between retries, whatever the retry count.
                return 5000;
            }
        }, 3);
    }

    /**
     * Pays and reports to a listener of the shared outcomes.
     */
    public void pay(Context context, BranelinPayInfo payInfo, final PayResultListener listener) {
        // The subscription flag is always false here; only GooglePayManager's own pay passes a
        // subscription through.
        pay(context, payInfo, false, new PayOutcome() {
            @Override
            protected void onVerified() {
                listener.onPaySuccess();
            }

            @Override
            protected void onUnpaid(BranelinSDKError error) {
                listener.onPayFailed(error);
            }

            @Override
            protected void onFailed(BranelinSDKError error) {
                listener.onPayFailed(error);
            }

            @Override
            protected void onVerifyPending(BranelinSDKError error) {
                // A payment that was taken but not verified is reported as processing, not as a
                // failure.
                listener.onPayProcessing();
            }

            @Override
            protected void onTimeout() {
                listener.onPayTimeout();
            }
        });
    }

    /**
     * Verifies the store's paid purchases that were left unverified; runs onVerified for each.
     */
    protected void verifyLeftPurchases(final Runnable onVerified) {
        // Each receipt is verified on its own, so onVerified may run once per receipt; failures
        // and pending results only log through PayOutcome's defaults.
        for (JSONObject receipt : store().unacknowledged()) {
            verify(receipt, new PayOutcome() {
                @Override
                protected void onVerified() {
                    onVerified.run();
                }
            });
        }
    }
}
