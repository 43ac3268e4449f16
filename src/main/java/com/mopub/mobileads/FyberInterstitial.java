/*
 * Wraps an Inneractive SDK fullscreen ad spot in MoPub's custom interstitial contract.
 * loadInterstitial checks the context and server extras, then builds a spot, attaches a fullscreen
 * unit controller carrying a video content controller, and requests an ad. SDK request and display
 * callbacks are passed on to the MoPub listener given to that same call. showInterstitial uses the
 * spot, unit controller and activity saved by a load, so it must follow loadInterstitial, and
 * onInvalidate destroys the spot.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.logging.MoPubLog;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import java.util.Map;

public class FyberInterstitial extends CustomEventInterstitial {

    /**
     * Spot id read from the server extras under the key spotid; it becomes the ad request's id.
     */
    private String spotid;
    /**
     * Spot from the latest load; destroyed before a reload replaces it and on invalidate.
     */
    private InneractiveAdSpot mInterstitialSpot;
    /**
     * Unit controller that shows the loaded ad in the stored activity.
     */
    private InneractiveFullscreenUnitController fullscreenUnitController;
    /**
     * Main-looper handler, rebuilt at the start of every load so sendMoPubInterstitialFailed has
     * one to post to.
     */
    private Handler handler;
    private Activity activity;
    private CustomEventInterstitialListener mInterstitialListener;

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;
        // The handler must exist before the Activity check, because that check's failure path
        // posts through it.
        handler = new Handler(Looper.getMainLooper());
        // Only an Activity context can continue; any other context fails with INTERNAL_ERROR,
        // delivered on the main thread.
        if (!(context instanceof Activity)) {
            sendMoPubInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR, customEventInterstitialListener);
            return;
        }

        // A null or empty map fails at once, before any key lookup.
        if (serverExtras == null || serverExtras.size() == 0) {
            Log.e("LManager", "Fyber--loadInterstitial--Error-1--null serverExtras");
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        // A missing key fails here, and a key mapped to null or an empty string fails in the next
        // check, so only a non-empty id reaches the request.
        if (serverExtras.containsKey("spotid")) {
            spotid = serverExtras.get("spotid");
        } else {
            Log.e("LManager", "Fyber--loadInterstitial--Error-2--serverExtras not contain spotid");
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        if (spotid == null || spotid.length() == 0) {
            Log.e("LManager", "Fyber--loadInterstitial--Error-0 spotid is null");
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        // The SDK is initialized on first use only; later loads skip this.
        if (!InneractiveAdManager.wasInitialized()) {
            FyberAdapterConfiguration.initFyberSDK(context);
        }
        // This cast cannot fail because non-Activity contexts returned earlier.
        activity = (Activity) context;
        // Release any existing ad spot
        if (mInterstitialSpot != null) {
            mInterstitialSpot.destroy();
        }
        // Create the interstitial ad spot.
        mInterstitialSpot = InneractiveAdSpotManager.get().createSpot();
        mInterstitialSpot.setMediationName(InneractiveMediationName.DFP);
        // Create a full screen unit controller
        fullscreenUnitController = new InneractiveFullscreenUnitController();
        // Set up event listeners
        fullscreenUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            // Impression maps to shown, click to clicked and dismiss to dismissed; browser and
            // external-app events do nothing and display errors are only logged.
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                Log.d("LManager", "FyberInterstitial---onAdImpression");
                customEventInterstitialListener.onInterstitialShown();
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                Log.d("LManager", "FyberInterstitial---onAdClicked");
                customEventInterstitialListener.onInterstitialClicked();
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                Log.d("LManager", "FyberInterstitial---onAdEnteredErrorState---"+adDisplayError.getMessage());
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                // Here you will get notified once the add has been closed, and return to yor app
                Log.d("LManager", "FyberInterstitial---onAdDismissed");
                customEventInterstitialListener.onInterstitialDismissed();
            }
        });
        // Add the fullscreen unit controller to the ad spot
        mInterstitialSpot.addUnitController(fullscreenUnitController);
        // Create the fullscreen video content controller
        InneractiveFullscreenVideoContentController controller;
        controller = new InneractiveFullscreenVideoContentController();
        // Video events are only logged; none of them reaches the MoPub listener.
        controller.setEventsListener(new VideoContentListener() {
            @Override
            public void onProgress(int totalDuration, int videoPosition) {
                Log.d("LManager", "FyberInterstitial---onProgress: total time = " + totalDuration + " position = " + videoPosition);
            }

            @Override
            public void onCompleted() {
                Log.d("LManager", "FyberInterstitial---onCompleted");
            }

            @Override
            public void onPlayerError() {
                Log.d("LManager", "FyberInterstitial---onPlayerError");

            }
        });
        // This completes the chain spot, unit controller, content controller before the request is
        // made.
        fullscreenUnitController.addContentController(controller);
        InneractiveAdRequest request = new InneractiveAdRequest(spotid);
        // The listener is set before requestAd, so the result of this request reaches it.
        mInterstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                customEventInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                Log.d("LManager", "FyberInterstitial---onInneractiveFailedAdRequest---"+inneractiveErrorCode);
                MoPubErrorCode errorCode;
                // SDK errors map as follows: CONNECTION_ERROR or CONNECTION_TIMEOUT become
                // NO_CONNECTION, NO_FILL stays NO_FILL, and any other code becomes INTERNAL_ERROR;
                // for example CONNECTION_TIMEOUT yields NO_CONNECTION.
                if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR || inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    errorCode = MoPubErrorCode.NO_CONNECTION;
                } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                    errorCode = MoPubErrorCode.NO_FILL;
                } else {
                    errorCode = MoPubErrorCode.INTERNAL_ERROR;
                }
                customEventInterstitialListener.onInterstitialFailed(errorCode);
            }
        });
        // The request is asynchronous; success or failure arrives through the request listener
        // above.
        mInterstitialSpot.requestAd(request);
    }

    @Override
    protected void showInterstitial() {
        // Shows only when the SDK reports the spot ready; otherwise the call does nothing.
        if (mInterstitialSpot.isReady()) {
            fullscreenUnitController.show(activity);
        }
    }

    @Override
    protected void onInvalidate() {
        Log.e("LManager", "Fyber-loadInterstitial---onInvalidate");
        // The null check covers invalidation before any load created a spot.
        if (mInterstitialSpot != null) {
            mInterstitialSpot.destroy();
        }
        // Clearing the field means a later load will not call destroy again on this spot.
        mInterstitialSpot = null;
    }

    /**
     * Reports a load failure by posting to the main looper; it logs LOAD_FAILED with the error's
     * int code, then notifies the listener only if one is present.
     */
    private void sendMoPubInterstitialFailed(final MoPubErrorCode errorCode,
                                             final CustomEventInterstitialListener mMoPubListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, errorCode.getIntCode(), errorCode);
                if (mMoPubListener != null) {
                    mMoPubListener.onInterstitialFailed(errorCode);
                }
            }
        });
    }
}
