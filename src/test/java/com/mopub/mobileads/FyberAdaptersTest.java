/*
 * Robolectric tests of the MoPub custom-event adapters for Fyber: the adapter configuration,
 * banner, interstitial and rewarded video. Heard implements all three listener interfaces and
 * records each event as a string, so a test can compare the whole order of events with one list
 * literal. A test loads an ad on a fresh activity and idles the main looper so posted callbacks
 * run. It then clicks the ad view to drive showing, clicking, completion or dismissal. The last
 * test has InneractiveAdManager fail the next request with chosen codes and checks which
 * MoPubErrorCode each ad kind reports.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.mopub.common.MoPubReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FyberAdaptersTest {

    /** Hears every adapter event as a line of text. */
    static class Heard implements CustomEventBanner.CustomEventBannerListener,
            CustomEventInterstitial.CustomEventInterstitialListener,
            MoPubRewardedVideoListener {
        /**
         * Events in arrival order; ArrayList.toString gives the "[a, b]" form that the assertions
         * compare against.
         */
        final List<String> got = new ArrayList<>();
        /**
         * The last loaded banner view, kept so a test can click inside it.
         */
        View banner;

        public void onBannerLoaded(View bannerView) {
            banner = bannerView;
            got.add("loaded");
        }

        public void onBannerFailed(MoPubErrorCode errorCode) {
            got.add("failed " + errorCode.name());
        }

        public void onBannerClicked() {
            got.add("clicked");
        }

        /**
         * Expanded, collapsed, impression, leave-application and interstitial impression events
         * are not recorded, so they never appear in an expected list.
         */
        public void onBannerExpanded() {
        }

        public void onBannerCollapsed() {
        }

        public void onBannerImpression() {
        }

        public void onLeaveApplication() {
        }

        public void onInterstitialImpression() {
        }

        public void onInterstitialLoaded() {
            got.add("loaded");
        }

        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            got.add("failed " + errorCode.name());
        }

        public void onInterstitialShown() {
            got.add("shown");
        }

        public void onInterstitialClicked() {
            got.add("clicked");
        }

        public void onInterstitialDismissed() {
            got.add("dismissed");
        }

        /**
         * The ad unit id is recorded, so the assertion also checks which unit loaded.
         */
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            got.add("loaded " + adUnitId);
        }

        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            got.add("failed " + errorCode.name());
        }

        public void onRewardedVideoStarted(String adUnitId) {
            got.add("started");
        }

        public void onRewardedVideoClicked(String adUnitId) {
            got.add("clicked");
        }

        public void onRewardedVideoClosed(String adUnitId) {
            got.add("closed");
        }

        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // The reward's label and amount are included; a label "test" with amount 1 gives
            // "completed test 1".
            got.add("completed " + reward.getLabel() + " " + reward.getAmount());
        }

        /**
         * The "playback" prefix keeps playback errors apart from load failures, which record
         * "failed".
         */
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            got.add("playback " + errorCode.name());
        }
    }

    private Activity activity;
    /**
     * Server extras carrying the spot id that a successful load needs; the tests pass this same
     * map.
     */
    private final Map<String, String> spot = Collections.singletonMap("spotid", "spot-1");
    /**
     * Local extras, left empty in every test.
     */
    private final Map<String, Object> local = new HashMap<>();

    @Before
    public void setUp() {
        // @Before builds a new created and resumed activity for each test, so views from one test
        // never reach another.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The ad view the placeholder ad lays over the activity. */
    private View fullscreenAd() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the content view's last child, so it finds the ad only if the ad was added after
        // every other child.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void initializeNetworkNeedsAnActivity() {
        final List<String> heard = new ArrayList<>();
        Map<String, String> config = Collections.singletonMap("appid", "app-7");
        // Given the Application instead of an Activity, initialization reports INTERNAL_ERROR.
        new FyberAdapterConfiguration().initializeNetwork(activity.getApplication(), config,
                (adapter, code) -> heard.add("app " + code.name()));
        assertEquals("[app INTERNAL_ERROR]", heard.toString());
        // Given the activity, the callback reports success along with the configuration class.
        new FyberAdapterConfiguration().initializeNetwork(activity, config,
                (adapter, code) -> heard.add(adapter.getSimpleName() + " " + code.name()));
        assertEquals("[app INTERNAL_ERROR, FyberAdapterConfiguration ADAPTER_INITIALIZATION_SUCCESS]", heard.toString());
        assertTrue(InneractiveAdManager.wasInitialized());
    }

    @Test
    public void bannerLoadsAndForwardsAClick() {
        Heard heard = new Heard();
        // Extras without "spotid" make this banner fail with INTERNAL_ERROR, which is the first
        // entry in the list.
        new FyberBanner().loadBanner(activity, heard, local, Collections.singletonMap("other", "x"));
        FyberBanner banner = new FyberBanner();
        banner.loadBanner(activity, heard, local, spot);
        // Runs the load callbacks posted to the main looper before the view is used.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) heard.banner).getChildAt(0).performClick();
        assertEquals("[failed INTERNAL_ERROR, loaded, clicked]", heard.got.toString());
        banner.onInvalidate();
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed() {
        Heard heard = new Heard();
        FyberInterstitial interstitial = new FyberInterstitial();
        interstitial.loadInterstitial(activity, heard, local, spot);
        ShadowLooper.idleMainLooper();
        interstitial.showInterstitial();
        // Clicking the fullscreen ad is expected to dismiss it, recorded as "dismissed" with no
        // "clicked" entry.
        fullscreenAd().performClick();
        assertEquals("[loaded, shown, dismissed]", heard.got.toString());
    }

    @Test
    public void rewardedVideoLoadsShowsCompletesWithItsRewardAndCloses() throws Exception {
        Heard heard = new Heard();
        // Rewarded video goes through MoPubRewardedVideoManager, so it is initialised with the
        // activity and given the listener before the load.
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideos.setRewardedVideoListener(heard);
        FyberRewardedVideo video = ExampleHost.loadRewardedVideo(activity, "unit-1", "spot-1");
        ShadowLooper.idleMainLooper();
        assertTrue(video.hasVideoAvailable());
        video.showVideo();
        // The click plays the video through, which should report start, then completion with the
        // reward, then close.
        fullscreenAd().performClick();
        // Idled again so the completion and close callbacks run before the assertion.
        ShadowLooper.idleMainLooper();
        assertEquals("[loaded unit-1, started, completed test 1, closed]", heard.got.toString());
    }

    @Test
    public void requestErrorsAreMappedPerAdKind() throws Exception {
        // The network is initialised with the activity first; its callback is ignored.
        new FyberAdapterConfiguration().initializeNetwork(activity, Collections.singletonMap("appid", "app-7"), (adapter, code) -> { });
        Heard banner = new Heard();
        for (InneractiveErrorCode error : new InneractiveErrorCode[]{InneractiveErrorCode.CONNECTION_TIMEOUT, InneractiveErrorCode.NO_FILL, InneractiveErrorCode.SDK_NOT_INITIALIZED}) {
            // Each pass arms one failure that only the next request uses.
            InneractiveAdManager.failNextRequest(error);
            new FyberBanner().loadBanner(activity, banner, local, spot);
            // Idling inside the loop delivers each failure before the next one is armed, which
            // keeps the order fixed.
            ShadowLooper.idleMainLooper();
        }
        // For banners, CONNECTION_TIMEOUT maps to NETWORK_TIMEOUT, NO_FILL stays NO_FILL, and
        // SDK_NOT_INITIALIZED maps to INTERNAL_ERROR.
        assertEquals("[failed NETWORK_TIMEOUT, failed NO_FILL, failed INTERNAL_ERROR]", banner.got.toString());

        Heard interstitial = new Heard();
        for (InneractiveErrorCode error : new InneractiveErrorCode[]{InneractiveErrorCode.CONNECTION_ERROR, InneractiveErrorCode.SDK_NOT_INITIALIZED}) {
            InneractiveAdManager.failNextRequest(error);
            new FyberInterstitial().loadInterstitial(activity, interstitial, local, spot);
            ShadowLooper.idleMainLooper();
        }
        // For interstitials, CONNECTION_ERROR maps to NO_CONNECTION and SDK_NOT_INITIALIZED maps
        // to INTERNAL_ERROR.
        assertEquals("[failed NO_CONNECTION, failed INTERNAL_ERROR]", interstitial.got.toString());

        Heard video = new Heard();
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideos.setRewardedVideoListener(video);
        for (InneractiveErrorCode error : new InneractiveErrorCode[]{InneractiveErrorCode.CONNECTION_ERROR, InneractiveErrorCode.NO_FILL}) {
            InneractiveAdManager.failNextRequest(error);
            ExampleHost.loadRewardedVideo(activity, "unit-1", "spot-1");
            ShadowLooper.idleMainLooper();
        }
        // Rewarded video maps CONNECTION_ERROR to NO_CONNECTION and keeps NO_FILL.
        assertEquals("[failed NO_CONNECTION, failed NO_FILL]", video.got.toString());
    }
}
