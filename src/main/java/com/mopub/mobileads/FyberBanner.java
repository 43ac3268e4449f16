/*
 * Loads one banner through the Inneractive SDK and reports the outcome to the
 * CustomEventBannerListener passed to loadBanner. loadBanner requires a non-empty "spotid" server
 * extra, starts the SDK through FyberAdapterConfiguration if needed, and creates a spot carrying
 * an ad-view unit controller before requesting an ad. On success, the request listener binds the
 * selected controller's view into a new RelativeLayout and hands it back as the loaded banner; on
 * failure, it maps the SDK error code to a MoPubErrorCode. The spot is kept in a field until
 * onInvalidate destroys it.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import java.util.Map;

public class FyberBanner extends CustomEventBanner {
    /**
     * Holds the spot created by the most recent loadBanner until onInvalidate releases it.
     */
    private InneractiveAdSpot mBannerSpot;

    @Override
    protected void loadBanner(
        final Context context,
        final CustomEventBannerListener customEventBannerListener,
        final Map<String, Object> localExtras,
        final Map<String, String> serverExtras) {
        // An empty map fails at once; a non-empty map that lacks "spotid" reaches the final else
        // branch instead, and both report INTERNAL_ERROR.
        if (serverExtras.size() == 0) {
            Log.e("LManager", "Fyber--loadBanner--Error-0--null serverExtras");
            customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        if (serverExtras.containsKey("spotid")) {
            String SpotId = serverExtras.get("spotid");

            // A key that is present but maps to null or to an empty string is treated the same as
            // a missing spot id.
            if (null == SpotId || SpotId.length() == 0) {
                Log.e("LManager", "Fyber--loadBanner--Error-1 SpotId is null");
                customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                return;
            }

            // Falls back to the static configuration state, so the SDK starts with whatever APP_ID
            // initializeNetwork stored, and any listener stored there is told of success again.
            if (!InneractiveAdManager.wasInitialized()) {
                FyberAdapterConfiguration.initFyberSDK(context);
            }

            //Create an InneractiveAdSpot
            mBannerSpot = InneractiveAdSpotManager.get().createSpot();
            mBannerSpot.setMediationName(InneractiveMediationName.DFP);
            // Create an InneractiveAdViewUnitController for the spot
            InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
            mBannerSpot.addUnitController(controller);

            // Callbacks on this listener are the only place a load result is sent; loadBanner
            // itself returns right after requestAd, before the outcome is known.
            final InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                    // The cast relies on the ad-view controller being the only unit controller
                    // added to this spot.
                    InneractiveAdViewUnitController adViewUnitController = (InneractiveAdViewUnitController) inneractiveAdSpot.getSelectedUnitController();

                    // Set the listener to get the impression and click notifications
                    adViewUnitController.setEventsListener(new InneractiveAdViewEventsListener() {
                        @Override
                        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                            Log.i("LManager", "onAdImpression");
                        }

                        // Clicks are the only controller event passed on to the mediation
                        // listener; every other event here is just logged.
                        @Override
                        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                            Log.i("LManager", "onAdClicked");
                            customEventBannerListener.onBannerClicked();
                        }

                        @Override
                        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                            Log.i("LManager", "onAdWillCloseInternalBrowser");
                        }

                        @Override
                        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                            Log.i("LManager", "onAdWillOpenExternalApp");
                        }

                        @Override
                        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                            Log.i("LManager", "onAdEnteredErrorState");
                        }

                        @Override
                        public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                            Log.i("LManager", "onAdExpanded");
                        }

                        @Override
                        public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                            Log.i("LManager", "onAdResized");
                        }

                        @Override
                        public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                            Log.i("LManager", "onAdCollapsed");
                        }
                    });

                    // A new layout is built for each successful request, using the context
                    // captured from loadBanner.
                    RelativeLayout relativeLayout=new RelativeLayout(context);
                    //Bind the controller's view to a newly created layout
                    adViewUnitController.bindView(relativeLayout);
                    customEventBannerListener.onBannerLoaded(relativeLayout);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    Log.d("LManager", "FyberBanner---Failed loading Banner! with error: " + inneractiveErrorCode);
                    // For example, CONNECTION_TIMEOUT becomes NETWORK_TIMEOUT, NO_FILL stays
                    // NO_FILL, and any code not listed here becomes INTERNAL_ERROR.
                    if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR || inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                        customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                    } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                        customEventBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
                    } else {
                        customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            };

            // The listener is attached before requestAd so that the result callbacks reach it.
            mBannerSpot.setRequestListener(requestListener);
            InneractiveAdRequest request = new InneractiveAdRequest(SpotId);
            mBannerSpot.requestAd(request);
        } else {
            Log.e("LManager", "Fyber--loadBanner--Error-2--serverExtras not contain SpotId");
            customEventBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // The null check makes repeated invalidation a no-op, and clearing the field keeps the
        // destroyed spot from being used again.
        if (mBannerSpot != null) {
            mBannerSpot.destroy();
            mBannerSpot = null;
        }
    }
}
