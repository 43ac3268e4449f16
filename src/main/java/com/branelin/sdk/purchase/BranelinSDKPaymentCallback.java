package com.branelin.sdk.purchase;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * A payment's outcome when it did not (yet) deliver; a paid order reaches the game through the
 * unconsumed-item listener.
 */
public interface BranelinSDKPaymentCallback extends IPublic {

    void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error);

    /**
     * The outcome is not known yet, so the order may still be delivered later.
     */
    void paymentProcessing(BranelinSDKPaymentInfo paymentInfo);
}
