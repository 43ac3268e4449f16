package com.branelin.sdk.purchase.google;

import com.branelin.core.info.BranelinSDKError;

/**
 * A Google pay listener that ignores what it does not override.
 */
public class GooglePayResultAdapter implements GooglePayManager.OnGooglePayResultListener {

    /**
     * Both methods are empty, so callers override only the code or error path they need.
     */
    @Override
    public void onResultCode(int code) {
    }

    @Override
    public void onResultError(int code, BranelinSDKError error) {
    }
}
