/*
 * Built from one method entry; the type is required and every other field falls back to a default.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment method offered for an order:
 * {"type","store_item_id","payload","price","currency"}.
 */
public class BranelinSDKPaymentMethods implements IPublic {

    private final String type;
    private final String storeItemId;
    private final String payload;
    private final long price;
    private final String currency;

    public BranelinSDKPaymentMethods(JSONObject json) throws JSONException {
        // getString throws JSONException when type is missing, so such an entry fails
        // construction; the string fields below fall back to "".
        type = json.getString("type");
        storeItemId = json.optString("store_item_id");
        payload = json.optString("payload");
        // optLong also accepts a numeric string such as "499", and gives 0 for a missing or
        // non-numeric price.
        price = json.optLong("price");
        currency = json.optString("currency");
    }

    public String getType() {
        return type;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public String getPayload() {
        return payload;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // Only the type is printed, so a logged method shows neither its payload nor its price.
        return type;
    }
}
