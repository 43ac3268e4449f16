/*
 * Carries one order from the caller to a pay manager unchanged: the shared pay sends the order id,
 * payload, price, currency and region with the params request, and only Google's launch reads the
 * item id.
 */
package com.branelin.sdk.purchase.func;

/**
 * The order handed to a pay manager: the store's item id and what the params request sends.
 */
public class BranelinPayInfo {

    private final String itemId;
    private final String sdkOrderID;
    private final String payload;
    private final String price;
    private final String currency;
    private final String region;

    /**
     * Every field is final and set only here, so the values stay as given through the whole pay
     * flow, from params request to receipt verification.
     */
    public BranelinPayInfo(String itemId, String sdkOrderID, String payload, String price, String currency, String region) {
        this.itemId = itemId;
        this.sdkOrderID = sdkOrderID;
        this.payload = payload;
        this.price = price;
        this.currency = currency;
        this.region = region;
    }

    public String getItemId() {
        return itemId;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getPayload() {
        return payload;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRegion() {
        return region;
    }
}
