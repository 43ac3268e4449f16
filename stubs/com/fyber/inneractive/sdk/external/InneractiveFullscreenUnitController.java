package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Fyber SDK's fullscreen controller: showing lays a solid placeholder over the
 * activity, reports the impression and plays its video to the end at once; tapping it closes it.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private InneractiveFullscreenAdEventsListener listener;
    private InneractiveFullscreenVideoContentController content;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        content = controller;
    }

    public void show(Activity activity) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(20, 20, 20));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(ad);
                if (listener != null) {
                    listener.onAdDismissed(spot);
                }
            }
        });
        root.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdImpression(spot);
        }
        // The real SDK reports progress and completion as the video plays; this stub plays nothing
        // and reports 30 of 30, then completion, at once.
        if (content != null && content.listener != null) {
            content.listener.onProgress(30, 30);
            content.listener.onCompleted();
        }
    }
}
