package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Fyber SDK's ad spot: a request is answered on the main thread, with a
 * placeholder ad when the SDK is initialized.
 */
public class InneractiveAdSpot {

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private InneractiveMediationName mediationName;
    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;

    public void setMediationName(InneractiveMediationName name) {
        mediationName = name;
    }

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        // The real SDK fetches an ad over the network; this stub requests nothing and fails only
        // when the SDK is uninitialized or failNextRequest was called.
        final InneractiveErrorCode error = !InneractiveAdManager.initialized ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                : InneractiveAdManager.nextError;
        InneractiveAdManager.nextError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || requestListener == null) {
                    return;
                }
                if (error != null) {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, error);
                } else {
                    ready = true;
                    requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
