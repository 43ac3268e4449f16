/*
 * Shows a full-screen overlay window with a centered dialog: a web page loaded from a given URL
 * above a row of one or two buttons, plus an optional progress strip along the bottom. show()
 * builds a fresh helper, dismisses the previous one and keeps the new one as the single static
 * instance that recoverIfHidden() looks at. Building the views, loading the page and wiring the
 * buttons are posted to the main thread. The progress strip is inflated separately through
 * initFloatView(), and its last progress, text and attached state are kept in fields so reattach()
 * can rebuild it after the window is lost.
 */
package com.branelin.sdk.apkupdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.ThreadUtil;

public class ApkUpdateUIHelper {

    /**
     * Latest helper returned by show(); dismiss() clears it, and recoverIfHidden() only acts on
     * it.
     */
    private static ApkUpdateUIHelper instance;
    private String apkSuffix = ".apk";

    String url = null;
    WebView  webView;
    TextView messageText;
    ProgressBar progressBar;

    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;
    Button cancelButton;
    Button confirmButton;
    boolean twoButtons;

    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    View rootView;

    RelativeLayout floatView;
    RelativeLayout.LayoutParams floatParams;
    /**
     * Snapshot of the progress strip (attached or not, last percent, last text) that reattach()
     * replays when it has to rebuild the window.
     */
    boolean floatAttached = false;
    int progress = 0;
    String message = "";

    private ApkUpdateUIHelper() {
    }

    /**
     * Returns before the views exist, since the build is posted to the main thread, so view fields
     * such as confirmButton stay null until that runnable has run.
     */
    public static ApkUpdateUIHelper show(Context context, boolean twoButtons, String url, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {

        ApkUpdateUIHelper helper = new ApkUpdateUIHelper();
        // The old helper must be dismissed before the new one is stored, because dismiss() sets
        // the static instance to null at once and would otherwise clear the new helper too.
        if (instance != null) {
            instance.dismiss();
        }

        instance = helper;
        helper.setup(context, twoButtons, url, confirmListener, cancelListener);
        return helper;
    }

    void setup(Context context, boolean twoButtons, String url, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.twoButtons = twoButtons;
        this.url = url;
        showInMainThread(context);

    }

    /**
     * Builds the window, loads the URL and attaches the listeners in one main-thread runnable, so
     * the buttons exist before listeners are set on them.
     */
    void showInMainThread(final Context context) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                buildFloatView(context);

                try {
                    // A failure to load the page is swallowed, so the dialog still shows its
                    // buttons without web content.
                    webView.loadUrl(url);
                } catch (Throwable err) {

                }

                // The confirm listener is set as given and does not close the dialog; closing it
                // on confirm is up to the caller's listener.
                confirmButton.setOnClickListener(confirmListener);
                // With a null cancel listener the cancel button gets no click handler, so tapping
                // it neither calls back nor dismisses.
                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(v);
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    void dismiss() {
        // On the main thread, after a build that an earlier show posted from another thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rootView != null && rootView.getParent() != null) {
                    try {
                        windowManager.removeView(rootView);
                    } catch (Exception err) {

                    }
                }
            }
        });
        // Runs at once on the calling thread, before the posted removal, so a new show() right
        // after this is not affected by it.
        instance = null;
    }

    /**
     * 更新按钮的显示模式
     * @param twoButtons 为true，则双按钮；否则，一个按钮
     */
    public void updateButtonMode(boolean twoButtons) {
        // Does nothing but store the mode until the confirm button sits in a parent, so the new
        // mode is used by the next layoutButtons() call.
        this.twoButtons = twoButtons;
        if (confirmButton != null && confirmButton.getParent() != null) {
            LinearLayout parent = (LinearLayout) confirmButton.getParent();
            // The cancel button is removed only when it shares the confirm button's row, so a
            // cancel button that was never added in one-button mode is not removed from elsewhere.
            if (cancelButton != null && cancelButton.getParent() == confirmButton.getParent()) {
                parent.removeView(cancelButton);
            }
            parent.removeView(confirmButton);
            layoutButtons(parent);
        }
    }


    /**
     * One-button mode stretches confirm across the row with 50px side margins; two-button mode
     * splits the row between cancel and confirm.
     */
    private void layoutButtons(LinearLayout buttonLayout) {
        if (!this.twoButtons) {
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            confirmParams.setMargins(50, 0, 50, 0);

            buttonLayout.addView(confirmButton, confirmParams);
        } else {
            // A width of 0 with weight 1 on both makes the two buttons share the free width
            // equally, whatever their text length.
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            confirmParams.weight = 1;
            cancelParams.weight = 1;
            confirmParams.setMargins(30, 0, 30, 0);
            cancelParams.setMargins(30, 0, 30, 0);
            // Cancel is added first, so it sits to the left of confirm.
            buttonLayout.addView(cancelButton, cancelParams);
            buttonLayout.addView(confirmButton, confirmParams);

        }

    }

    /**
     * Creates every view of the dialog and adds the root to the WindowManager in one pass; it must
     * run on the main thread, as showInMainThread does.
     */
    private void buildFloatView(Context context) {
        int   margin;

        LogUtil.d("WitchsUnzip.getFloatView 1");

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        windowParams = new WindowManager.LayoutParams();
        // An Activity context gets an ordinary application window; any other context needs an
        // overlay window, TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before.
        if (context instanceof Activity) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        }

        windowParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input away from this window, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside it reach the windows behind.
        windowParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        ;

        windowParams.width=  WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height =  WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;

        LogUtil.d("WitchsUnzip.getFloatView 2");

        // Sizes are given in dp and converted to pixels for the current density; at density 2.0
        // the web view is 608 by 364 px and the margin is 20 px.
        float webW = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 304, context.getResources().getDisplayMetrics());
        float webH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182, context.getResources().getDisplayMetrics());

        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        rootView = new RelativeLayout(context);

        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Drawables, strings and ids are looked up by name at run time through ResourceUtil, so
        // these names must exist in the host app's resources.
        dialogLayout.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_background_shape_white"));
        dialogLayout.setPadding(20, 20, 20, 20);

        ((RelativeLayout)rootView).addView(dialogLayout, lp);

        LinearLayout webViewLayout = new LinearLayout(context);

        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pp.setMargins(margin, margin,margin,margin);

        dialogLayout.addView(webViewLayout, pp);
        webViewLayout.setPadding(10, 10, 10, 10);

        webView = new WebView(context);
        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams((int)webW, (int)webH);

        webViewLayout.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_web_notice"));
        webViewLayout.addView(webView, wp);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        dialogLayout.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelButton= new Button(context);
        cancelButton.setText(ResourceUtil.getResourceString(context, "branelin_apkupdate_cancel"));
        cancelButton.setTextColor(Color.parseColor("#ffa800"));
        cancelButton.setTextSize(20);
        cancelButton.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_btn_quit_cancel"));

        confirmButton = new Button(context);
        confirmButton.setText(ResourceUtil.getResourceString(context, "branelin_apkupdate_confirm"));
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(20);
        confirmButton.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "branelin_btn_notice_confirm"));

        layoutButtons(buttonLayout);

        // Adding the root view is what makes the dialog visible; dismiss() and reattach() remove
        // this same view.
        windowManager.addView(rootView, windowParams);

    }



    /**
     * Inflates the progress strip only once per helper; later calls return early because
     * floatParams is already set.
     */
    public void initFloatView(Context context) {
        if (floatParams != null) {
            return;
        }

        inflateProgressView(context);
    }

    /**
     * The context must be an Activity, since the layout inflater is taken from it; any other
     * context makes the cast throw ClassCastException.
     */
    private void inflateProgressView(Context context) {
        floatParams = new RelativeLayout.LayoutParams(
                 ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        floatParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LogUtil.d("WitchsUnzip.getFloatView 2");

        floatView =  (RelativeLayout) ((Activity)context).getLayoutInflater().inflate(
                ResourceUtil.getIdByReflection(context, "layout", "branelin_apkupdate_float_landscape"), null);
        progressBar = floatView.findViewById(ResourceUtil.getIdByReflection(context, "id", "branelin_unzip_progress_landscape"));
        messageText = floatView.findViewById(ResourceUtil.getIdByReflection(context,"id", "branelin_unzip_below_landscape"));

        // Saves the layout's initial text so reattach() has a message to restore even before
        // updateProgress() has run.
        message = (String) messageText.getText();
        floatView.setBackgroundColor(Color.TRANSPARENT);

        progressBar.setPadding(0, 10, 0, 0);

        progressBar.setBackgroundColor(Color.BLACK);
        // An alpha of 150 out of 255 makes the black backgrounds of the bar and text partly
        // see-through.
        progressBar.getBackground().setAlpha(150);

        messageText.setBackgroundColor(Color.BLACK);
        messageText.getBackground().setAlpha(150);

        LogUtil.d("WitchsUnzip.getFloatView 3");
        // A freshly inflated view has no parent, so this normally attaches the strip to the root
        // view.
        if (floatView.getParent() == null) {
            attachProgressView();
        } else {
            detachProgressView();
        }
        LogUtil.d("WitchsUnzip.getFloatView 4");
    }


    /**
     * Ignored until the progress strip has been inflated; otherwise it updates the bar and text
     * and records both for a later rebuild.
     */
    public void updateProgress(int percent, String status) {
        if (progressBar == null) {
            return;
        }

        progressBar.setProgress(percent);
        progress = percent;
        messageText.setText(status);
        message = status;
    }

    /**
     * Adds the strip to the dialog's root view at the bottom and resets the bar to 0; a missing or
     * already attached strip is left as it is.
     */
    public void attachProgressView() {
        if (floatView == null || floatView.getParent() != null) {
            return;
        }

        if (floatView.getParent() != rootView) {
            ((RelativeLayout)rootView).addView(floatView, floatParams);
        }

        progressBar.setProgress(0);
        floatAttached = true;
    }

    /**
     * Removes the strip from the root view but keeps it, so attachProgressView() can add it again.
     */
    public void detachProgressView() {
        if (floatView == null || floatView.getParent() == null) {
            return;
        }

        ((RelativeLayout)rootView).removeView(floatView);
        floatAttached = false;
    }


    /**
     * 重新将浮层添加到窗口，失败时重建浮层。
     */
    private void reattach(Context context) {
        // First removes the root view and adds it again with the same parameters; a failed removal
        // is ignored because the view may already be gone.
        try {
            try {
                windowManager.removeView(rootView);
            } catch (Throwable err) {

            }
            windowManager.addView(rootView, windowParams);
        } catch (NullPointerException err) {
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();

            // Any other failure rebuilds the dialog and, if the strip had been attached, inflates
            // a new one and restores the saved percent and message.
            try {
                showInMainThread(context);
                if (floatAttached) {
                    inflateProgressView(context);
                    updateProgress(progress, message);
                    attachProgressView();
                } else {
                    detachProgressView();
                }
            } catch (Throwable err1) {

            }
        }
    }

    /**
     * Acts only when a helper exists, its root view was built but is not shown, and a context is
     * given.
     */
    public static void recoverIfHidden(Context context) {
        if (instance !=null && instance.rootView != null && !instance.rootView.isShown() && context != null) {
            instance.reattach(context);
        }
    }

    /**
     * Returns the context the dialog views were built with, or null before the build has run.
     */
    public Context getContext() {
        if (rootView != null) {
            return rootView.getContext();
        }
        return null;
    }
}
