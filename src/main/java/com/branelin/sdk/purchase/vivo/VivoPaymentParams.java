/*
 * Adds vivo's amount and signature to the order id and product id the parent reads, all from the
 * same params JSON.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vivo's payment params: the generic ones plus {"amount" in cents, "vivo_signature"}.
 */
public class VivoPaymentParams extends BranelinSDKPaymentParams {

    private final int amount;
    private final String vivoSignature;

    public VivoPaymentParams(JSONObject json) throws JSONException {
        // The parent reads its two keys first. amount and vivo_signature are required too, so a
        // missing one throws JSONException; amount is an int in cents, e.g. 600 for 6.00.
        super(json);
        amount = json.getInt("amount");
        vivoSignature = json.getString("vivo_signature");
    }

    public int getAmount() {
        return amount;
    }

    public String getVivoSignature() {
        return vivoSignature;
    }
}
