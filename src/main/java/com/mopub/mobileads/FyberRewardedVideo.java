/*
 * Wraps an Inneractive SDK fullscreen ad spot in MoPub's rewarded video contract.
 * checkAndInitializeSdk starts the SDK on first use, then loadWithSdkInitialized checks the spot
 * id, builds a spot with a fullscreen unit controller and a video content controller, and requests
 * an ad. Request, display and video callbacks become rewarded-video lifecycle notifications.
 * hasVideoAvailable and showVideo rely on the spot, controller and activity saved by the latest
 * load, and onInvalidate destroys the spot.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.common.LifecycleListener;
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

/**
 * Rewarded video adapter that reports every event to MoPubRewardedVideoManager, keyed by this
 * class and the current spot id.
 */
public class FyberRewardedVideo extends CustomEventRewardedVideo {


    /**
     * Spot id from the server extras; it is null until a load reads the key, and it is also the
     * value getAdNetworkId returns.
     */
    private String mSpotId;
    /**
     * Spot from the latest load; null before any load and after invalidate.
     */
    private InneractiveAdSpot mRewardedSpot;
    private InneractiveFullscreenUnitController fullscreenUnitController;
    /**
     * Activity passed to the latest load, used when the video is shown.
     */
    private Activity activity;

    @Override
    protected boolean hasVideoAvailable() {
        // Needs both a spot and an SDK ready state, so it is false before a load, while the
        // request is pending and after invalidate.
        return mRewardedSpot != null && mRewardedSpot.isReady();
    }


    @Override
    protected void showVideo() {
        // Does nothing unless hasVideoAvailable is true.
        if (hasVideoAvailable()) {
            fullscreenUnitController.show(activity);
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Returns true on every path, so the load step always follows whether or not the SDK was
        // already initialized.
        if (!InneractiveAdManager.wasInitialized()) {
            FyberAdapterConfiguration.initFyberSDK(launcherActivity);
        }
        return true;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Empty extras fail with INTERNAL_ERROR; the report carries whatever id mSpotId still
        // holds from an earlier load, or null.
        if (serverExtras.size() == 0) {
            Log.e("LManager", "Fyber--loadWithSdkInitialized--Error-0--null serverExtras");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(FyberRewardedVideo.class, mSpotId, MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        // A missing key fails here and a null or empty value fails in the next check; either way
        // the failure is keyed by the current mSpotId.
        if (serverExtras.containsKey("spotid")) {
            mSpotId = serverExtras.get("spotid");
        } else {
            Log.e("LManager", "Fyber--loadWithSdkInitialized--Error-2--serverExtras not contain SpotId");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(FyberRewardedVideo.class, mSpotId, MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        if (mSpotId == null || mSpotId.length() == 0) {
            Log.e("LManager", "Fyber--loadWithSdkInitialized--Error-1 SpotId is null");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(FyberRewardedVideo.class, mSpotId, MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        this.activity = activity;
        // The previous load's spot is destroyed before the field is overwritten.
        if (mRewardedSpot != null) {
            mRewardedSpot.destroy();
        }
        // Create the rewarded ad spot.
        mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
        mRewardedSpot.setMediationName(InneractiveMediationName.DFP);
        // Create a full screen unit controller
        fullscreenUnitController = new InneractiveFullscreenUnitController();
        // Set up event listeners
        fullscreenUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            // Impression is reported as started, click as clicked and dismiss as closed; the
            // browser, external-app and error events are ignored.
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                MoPubRewardedVideoManager.onRewardedVideoStarted(FyberRewardedVideo.class, mSpotId);

            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                MoPubRewardedVideoManager.onRewardedVideoClicked(FyberRewardedVideo.class, mSpotId);
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                // Here you will get notified once the add has been closed, and return to yor app
                MoPubRewardedVideoManager.onRewardedVideoClosed(FyberRewardedVideo.class, mSpotId);
            }
        });
        // Add the fullscreen unit controller to the ad spot
        mRewardedSpot.addUnitController(fullscreenUnitController);
        // Create the fullscreen video content controller
        InneractiveFullscreenVideoContentController controller;
        controller = new InneractiveFullscreenVideoContentController();
        // Progress is only logged; completion grants a success reward of amount 1, and a player
        // error is reported as VIDEO_PLAYBACK_ERROR.
        controller.setEventsListener(new VideoContentListener() {
            @Override
            public void onProgress(int totalDuration, int videoPosition) {
                Log.d("LManager", "FyberRewardedVideo---onProgress: total time = " + totalDuration + " position = " + videoPosition);
            }

            @Override
            public void onCompleted() {
                Log.d("LManager", "FyberRewardedVideo---onCompleted");
                MoPubRewardedVideoManager.onRewardedVideoCompleted(FyberRewardedVideo.class, mSpotId, MoPubReward.success("test", 1));
            }

            @Override
            public void onPlayerError() {
                Log.d("LManager", "FyberRewardedVideo---onPlayerError");
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(FyberRewardedVideo.class, mSpotId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        });
        // This completes the chain spot, unit controller, content controller before the request is
        // sent.
        fullscreenUnitController.addContentController(controller);
        InneractiveAdRequest request = new InneractiveAdRequest(mSpotId);
        // The listener is set before requestAd, so this request's result reaches it.
        mRewardedSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(FyberRewardedVideo.class, mSpotId);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                Log.d("LManager", "FyberRewardedVideo---onInneractiveFailedAdRequest---"+inneractiveErrorCode);
                MoPubErrorCode errorCode;
                // SDK errors map as follows: CONNECTION_ERROR or CONNECTION_TIMEOUT become
                // NO_CONNECTION, NO_FILL stays NO_FILL, and any other code becomes INTERNAL_ERROR;
                // for example CONNECTION_ERROR yields NO_CONNECTION.
                if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR || inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    errorCode = MoPubErrorCode.NO_CONNECTION;
                } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                    errorCode = MoPubErrorCode.NO_FILL;
                } else {
                    errorCode = MoPubErrorCode.INTERNAL_ERROR;
                }
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(FyberRewardedVideo.class, mSpotId, errorCode);
            }
        });
        // The request is asynchronous; the load result arrives through the request listener above.
        mRewardedSpot.requestAd(request);
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Gives the id saved by the most recent load that read the spotid key.
        return mSpotId;
    }

    @Override
    protected void onInvalidate() {
        // After this step hasVideoAvailable returns false until a new load creates a spot.
        if (mRewardedSpot != null) {
            mRewardedSpot.destroy();
            mRewardedSpot = null;
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }
}
