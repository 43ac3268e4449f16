package com.branelin.stubs;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared by the billing stand-ins (Google Play billing, Alipay, WeChat Pay, OPPO, vivo): a
 * purchase is unpaid unless a test's own call pays the next one. The store keeps its paid
 * purchases, each unacknowledged until the app acknowledges it. Answers arrive on the main thread.
 */
public class BillingStandIn {

    public interface Callback {
        /** receipt: {"order_id","product_id","purchase_token","subscription"} */
        void onPaid(JSONObject receipt);

        void onUnpaid(String reason);
    }

    private int paidLeft;
    private final List<JSONObject> paid = new ArrayList<>();
    private final List<String> acknowledged = new ArrayList<>();

    /** A test's own call: the next purchase is paid. */
    public synchronized void payNextPurchase() {
        paidLeft++;
    }

    public synchronized void purchase(String orderId, String productId, boolean subscription, final Callback callback) {
        final boolean pays = paidLeft > 0;
        final JSONObject receipt = new JSONObject();
        try {
            receipt.put("order_id", orderId).put("product_id", productId)
                    .put("purchase_token", UUID.randomUUID().toString()).put("subscription", subscription);
        } catch (JSONException e) {
            // not thrown for these values
        }
        if (pays) {
            paidLeft--;
            paid.add(receipt);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pays) {
                    callback.onPaid(receipt);
                } else {
                    callback.onUnpaid("not paid");
                }
            }
        });
    }

    /** Paid purchases the app has not acknowledged. */
    public synchronized List<JSONObject> unacknowledged() {
        List<JSONObject> left = new ArrayList<>();
        for (JSONObject receipt : paid) {
            if (!acknowledged.contains(receipt.optString("purchase_token"))) {
                left.add(receipt);
            }
        }
        return left;
    }

    /** Paid subscriptions, acknowledged or not. */
    public synchronized List<JSONObject> subscriptions() {
        List<JSONObject> subscriptions = new ArrayList<>();
        for (JSONObject receipt : paid) {
            if (receipt.optBoolean("subscription")) {
                subscriptions.add(receipt);
            }
        }
        return subscriptions;
    }

    public synchronized void acknowledge(String purchaseToken) {
        acknowledged.add(purchaseToken);
    }
}
