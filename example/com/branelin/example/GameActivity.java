/*
 * Runs a chain of SDK calls, each started from the success callback of the one before and each
 * printing what it got back. onCreate forwards creation to the core and runs SDKInit. Init success
 * sets up payments and logs in. Login success fetches the catalog, then the role is reported, then
 * a payment is started. Either payment answer moves on to the ads, and the rewarded video's load
 * result calls exitGame, whose success sets exited. A failed Step prints the failure and ends the
 * chain there. The lifecycle overrides forward each activity event to the core.
 */
package com.branelin.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.ExampleHost;
import com.mopub.mobileads.FyberAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A game's activity calling the SDK: start-up, lifecycle, login, the catalog, a payment, the role,
 * ads and exit, printing what each call answers.
 */
public class GameActivity extends Activity {

    /**
     * Both singletons are taken when the activity is built and shared by every step of the chain.
     */
    private final BranelinSDKCore core = BranelinSDKCore.getInstance();
    private final BranelinSDKPaymentManager payments = BranelinSDKPaymentManager.getInstance();

    /** Set when the game has exited. */
    public boolean exited;

    /**
     * Static, so code outside the activity can print lines in the same "[game]" format.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    /** Prints an answer, then goes on with the next step. */
    abstract static class Step<T> implements BranelinSDKCallback<T> {
        /**
         * The SDK call's name, used only in the failure message.
         */
        private final String call;

        Step(String call) {
            this.call = call;
        }

        /**
         * The next step of the chain; it runs only on success.
         */
        abstract void then(T result);

        @Override
        public void success(T result) {
            // Success hands the result on, which keeps the chain going.
            then(result);
        }

        @Override
        public void failure(BranelinSDKError error) {
            // Failure never calls then, so the chain stops here and exited stays false.
            print(call + " failed: " + error);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty view gives the activity a content view without any layout resource.
        setContentView(new View(this));
        // Creation is forwarded first, then appInit, then SDKInit; everything after SDKInit starts
        // from its callback.
        core.onActivityCreate(this, savedInstanceState);
        core.appInit(this);
        core.SDKInit(this, new BranelinSDKConfiguration().setGameContentVersion("1.0.0"), new Step<BranelinSDKInitResult>("SDKInit") {
            void then(BranelinSDKInitResult result) {
                print("SDKInit: success");
                // Payments are set up only after the core init has succeeded, and before login, so
                // the later catalog and payment calls always follow it.
                payments.SDKPaymentInit(GameActivity.this);
                login();
            }
        });
    }

    private void login() {
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(this, new Step<BranelinSDKLoginResult>("autoLoginAndLink") {
            void then(BranelinSDKLoginResult result) {
                // Reads the account id from the login's access token and asks the login manager
                // which login type was used last.
                print("autoLoginAndLink: logged in as account " + result.getAccessToken().getAccountId()
                        + " (" + BranelinSDKLoginManager.getInstance().lastLoginType(GameActivity.this) + ")");
                catalog();
            }
        });
    }

    private void catalog() {
        // Passes null as the first argument and prints whatever list comes back before moving on
        // to the role.
        payments.fetchPaymentItemDetails(null, new Step<List<BranelinSDKPaymentItemDetails>>("fetchPaymentItemDetails") {
            void then(List<BranelinSDKPaymentItemDetails> items) {
                print("fetchPaymentItemDetails: " + items);
                role();
            }
        });
    }

    private void role() {
        // The user id is set before the role is reported. This step has no callback, so it goes
        // straight on to pay.
        core.setGameUserID(this, "player-1");
        // By the constructor's order this is name "Hero", character id "c-1", level 12, server
        // name "East", server id "s-1".
        core.onRoleLoaded(new BranelinSDKRoleInfo(this, "Hero", "c-1", 12, "East", "s-1"));
        print("onRoleLoaded: Hero (c-1) on East");
        pay();
    }

    private void pay() {
        print("startPayment: gem_100");
        // Both paymentFailed and paymentProcessing go on to ads(), so the chain reaches exit
        // whatever the payment answers.
        payments.startPayment(new BranelinSDKPaymentInfo("gem_100", "cp-1", 0, "", "", "Hero", "s-1", "East", ""),
                new BranelinSDKPaymentCallback() {
                    @Override
                    public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) {
                        print("startPayment: paymentFailed " + error.getClientMessage());
                        ads();
                    }

                    @Override
                    public void paymentProcessing(BranelinSDKPaymentInfo info) {
                        print("startPayment: paymentProcessing");
                        ads();
                    }
                });
    }

    private void ads() {
        // The network init result is only printed; the banner and interstitial loads below do not
        // wait for it.
        new FyberAdapterConfiguration().initializeNetwork(this, Collections.singletonMap("appid", "example-app"),
                (adapter, code) -> print("Fyber initializeNetwork: " + code));
        // None of the banner callbacks move the chain on; they only print.
        ExampleHost.loadBanner(this, "banner-spot", new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View bannerView) {
                print("FyberBanner: loaded " + bannerView.getClass().getSimpleName());
            }

            public void onBannerFailed(MoPubErrorCode errorCode) {
                print("FyberBanner: failed " + errorCode);
            }

            public void onBannerClicked() {
                print("FyberBanner: clicked");
            }

            public void onBannerExpanded() {
            }

            public void onBannerCollapsed() {
            }

            public void onBannerImpression() {
            }

            public void onLeaveApplication() {
            }
        });
        // Loaded and then shown once loading succeeds; like the banner, its callbacks only print.
        ExampleHost.loadAndShowInterstitial(this, "interstitial-spot", new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                print("FyberInterstitial: loaded");
            }

            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                print("FyberInterstitial: failed " + errorCode);
            }

            public void onInterstitialShown() {
                print("FyberInterstitial: shown");
            }

            public void onInterstitialClicked() {
                print("FyberInterstitial: clicked");
            }

            public void onInterstitialDismissed() {
                print("FyberInterstitial: dismissed");
            }

            public void onInterstitialImpression() {
            }

            public void onLeaveApplication() {
            }
        });
        // The manager is initialised and the listener set before the load below, so the load
        // result reaches this listener.
        MoPubRewardedVideoManager.init(this);
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                print("FyberRewardedVideo: loaded " + adUnitId);
                // Load success and load failure both call exit, so the chain ends once the video
                // load resolves either way.
                exit();
            }

            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                print("FyberRewardedVideo: failed " + errorCode);
                exit();
            }

            public void onRewardedVideoStarted(String adUnitId) {
            }

            public void onRewardedVideoClicked(String adUnitId) {
            }

            public void onRewardedVideoClosed(String adUnitId) {
            }

            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            }

            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            }
        });
        // Loads the video under ad unit "video-unit" with spot "video-spot".
        ExampleHost.loadRewardedVideo(this, "video-unit", "video-spot");
    }

    private void exit() {
        // exited is set only when exitGame succeeds; on failure the Step prints the failure and
        // exited stays false.
        core.exitGame(this, new Step<String>("exitGame") {
            void then(String result) {
                print("exitGame: " + result);
                exited = true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On start and resume, super runs first and then the core is told. On pause, stop and
        // destroy, the core is told first and super runs after.
        core.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        core.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        core.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        core.onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        core.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The core hears about the back press before super handles it.
        core.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration is forwarded after super has handled it.
        core.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to the core with their request code, result code and data
        // unchanged.
        core.onActivityResult(this, requestCode, resultCode, data);
    }
}
