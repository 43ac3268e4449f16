package com.branelin.example;

import android.app.AlertDialog;

import com.branelin.sdk.TestHelper;
import com.branelin.sdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game in Robolectric (the host) against the server stand-in, which it starts on
 * the port in sdkinfo.res. It plays the player too: it picks the first payment method offered.
 * README: mvn -B -q test -Dtest=RunExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        // Started before the activity is built, so SDKInit has a server to reach.
        final SdkServer server = TestHelper.startServer();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game = controller.get();
        // At most 3000 rounds of about 10 ms plus idle time; ends early once the game has exited.
        for (int i = 0; i < 3000 && !game.exited; i++) {
            ShadowLooper.idleMainLooper();
            // Any dialog still showing is taken as the payment method choice, and item 0 is
            // clicked each round it shows.
            AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
            if (methods != null && methods.isShowing()) {
                GameActivity.print("(player picks " + methods.getListView().getItemAtPosition(0) + ")");
                shadowOf(methods).clickOnItem(0);
            }
            Thread.sleep(10);
        }
        // The role report can still be in flight after exit, so this waits for the server to hold
        // one.
        TestHelper.waitUntil(() -> !server.reportedRoles.isEmpty());
        GameActivity.print("(server stand-in stored the role " + server.reportedRoles.get(0).getJSONObject("role") + ")");
        // Runs the pause, stop and destroy hooks, then stops the server, before the check below,
        // so a failed run still cleans up.
        controller.pause().stop().destroy();
        SdkServer.stop();
        if (!game.exited) {
            throw new AssertionError("the example did not reach exitGame");
        }
    }
}
