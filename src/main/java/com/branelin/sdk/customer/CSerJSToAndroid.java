package com.branelin.sdk.customer;

import android.webkit.JavascriptInterface;

import com.base.util.ThreadUtil;

/**
 * The page's "customer" JavaScript interface. Its calls arrive on a background thread and are
 * passed on on the UI thread.
 */
public class CSerJSToAndroid {

    private final CSerInternalCallback callback;

    public CSerJSToAndroid(CSerInternalCallback callback) {
        this.callback = callback;
    }

    /**
     * The page asks for the SDK info: customer.notifyGetSDKInfo().
     */
    @JavascriptInterface
    public void notifyGetSDKInfo() {
        // Calls arrive on the WebView's bridge thread, so the callback is passed on to the main
        // thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.sendSdkInfo();
            }
        });
    }
}
