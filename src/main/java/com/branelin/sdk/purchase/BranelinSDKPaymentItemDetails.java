/*
 * Built from one catalog entry, where only the id is required and the other fields default to "".
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalog item: {"id","type","display_name"}. Type "1" is a subscription.
 */
public class BranelinSDKPaymentItemDetails implements IPublic {

    private final String itemID;
    private final String type;
    private final String displayName;

    public BranelinSDKPaymentItemDetails(JSONObject json) throws JSONException {
        // getString throws JSONException when id is missing, so such an entry cannot become an
        // item; type and display_name fall back to "".
        itemID = json.getString("id");
        type = json.optString("type");
        displayName = json.optString("display_name");
    }

    public String getItemID() {
        return itemID;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // For example, id "gem_100" with display name "100 Gems" prints "gem_100 (100 Gems)".
        return itemID + " (" + displayName + ")";
    }
}
