/*
 * Shows a prompt asking the player to rate the app. The static start method launches it from any
 * Context. onCreate wires one button that opens this package's store page and one that only
 * closes, and both buttons end with finish.
 */
package com.branelin.sdk.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.base.util.LogUtil;
import com.branelin.sdk.R;

/**
 * Asks the player to rate the game: "rate" opens the game's store page, "later" closes.
 */
public class RatingActivity extends Activity {

    /**
     * False when the activity cannot be started.
     */
    public static boolean start(Context context) {
        try {
            Intent intent = new Intent(context, RatingActivity.class);
            // A non-Activity context, such as the application, has no task to start into, so
            // startActivity would throw without the new-task flag.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e("RatingActivity start error:" + e);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branelin_activity_rating);
        findViewById(R.id.branelin_rating_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The URI carries the running package name; if no installed app handles the
                    // market scheme, startActivity throws and the catch only logs, so the prompt
                    // still closes below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    LogUtil.e("no store to rate in:" + e);
                }
                finish();
            }
        });
        findViewById(R.id.branelin_rating_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
