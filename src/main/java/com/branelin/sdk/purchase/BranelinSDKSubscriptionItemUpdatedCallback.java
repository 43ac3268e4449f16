package com.branelin.sdk.purchase;

import com.base.IPublic;

import java.util.List;

/**
 * Subscriptions that are new or changed.
 */
public interface BranelinSDKSubscriptionItemUpdatedCallback extends IPublic {

    /**
     * Gets the new or changed subscriptions only, not every one held.
     */
    void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> items);
}
