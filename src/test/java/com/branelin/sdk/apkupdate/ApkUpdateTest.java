/*
 * Robolectric tests of the APK update dialog and the download worker. The dialog tests check which
 * notice page loads and how the button row and progress view attach and detach. They also check
 * that a second show from a background thread replaces the first, and that a non-activity context
 * gets the overlay window type. The download tests drive the DownloadManager shadow by setting a
 * request's status and byte counts, then notifying the download content URI or sending the
 * completion broadcast. They read the worker's reports through the Heard recorder and find the
 * download id stored in preferences under the file name.
 */
package com.branelin.sdk.apkupdate;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.base.util.io.PreferencesUtil;
import com.branelin.sdk.apkupdate.download.DownLoadWorker;
import com.branelin.sdk.apkupdate.download.DownloadInfo;
import com.branelin.sdk.apkupdate.download.DownloadManagerPro;
import com.branelin.sdk.apkupdate.download.ResumeCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {

    /** Records what a download reported. */
    static class Heard implements ResumeCallback {
        /**
         * Only progress, range and finish are recorded, so the expected lists leave out status and
         * value reports.
         */
        final List<String> got = new ArrayList<>();

        public void onProgress(int progress) {
            got.add("progress " + progress);
        }

        public void onStatus(String status) {
        }

        public void onRange(int total, int done) {
            got.add("range " + done + "/" + total);
        }

        public void onFinish() {
            got.add("finish");
        }

        public void onValue(int value) {
        }
    }

    private Activity activity;
    private DownloadManager downloads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void dialogShowsTheNoticeWithItsButtonsAndProgress() {
        final List<String> clicks = new ArrayList<>();
        ApkUpdateUIHelper helper = ApkUpdateUIHelper.show(activity, true, "https://game.example.com/notice",
                v -> clicks.add("confirm"), v -> clicks.add("cancel"));
        // The notice page passed to show is what the dialog's web view loads.
        assertEquals("https://game.example.com/notice", shadowOf(helper.webView).getLastLoadedUrl());
        assertTrue(helper.rootView.isShown());
        // The confirm button's parent is the button row: it holds two buttons as shown here, and
        // updateButtonMode(false) reduces it to one.
        LinearLayout buttons = (LinearLayout) helper.confirmButton.getParent();
        assertEquals(2, buttons.getChildCount());
        helper.updateButtonMode(false);
        assertEquals(1, buttons.getChildCount());
        helper.updateButtonMode(true);
        assertEquals(2, buttons.getChildCount());

        // initFloatView hangs the progress view off the dialog root; detachProgressView and
        // attachProgressView take it off and put it back.
        helper.initFloatView(activity);
        assertSame(helper.rootView, helper.floatView.getParent());
        helper.updateProgress(40, "40%");
        assertEquals(40, helper.progressBar.getProgress());
        assertEquals("40%", helper.messageText.getText().toString());
        helper.detachProgressView();
        assertNull(helper.floatView.getParent());
        helper.attachProgressView();
        assertSame(helper.rootView, helper.floatView.getParent());

        helper.confirmButton.performClick();
        helper.cancelButton.performClick();
        assertEquals("[confirm, cancel]", clicks.toString());
        // After the clicks the root view has no parent, so the dialog has been taken down.
        assertNull(helper.rootView.getParent());
    }

    @Test
    public void dialogShownAgainFromABackgroundThreadReplacesTheFirstAndTakesTouchWithoutAnActivity() throws Exception {
        final ApkUpdateUIHelper[] shown = new ApkUpdateUIHelper[2];
        // Both shows run on a thread without a looper; the main looper is idled after the join so
        // any work they posted runs before the checks.
        Thread game = new Thread(() -> {
            shown[0] = ApkUpdateUIHelper.show(activity, false, "about:blank", v -> { }, null);
            shown[1] = ApkUpdateUIHelper.show(activity.getApplicationContext(), false, "about:blank", v -> { }, null);
        });
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
        assertNull(shown[0].rootView.getParent());
        assertTrue(shown[1].rootView.isShown());
        // Shown from the application context, the dialog must use the application-overlay window
        // type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, shown[1].windowParams.type);
    }

    /** Starts the worker; the request it enqueued, found by the id it stored under the file name. */
    private DownloadManager.Request started(DownLoadWorker worker, String fileName) {
        worker.start();
        ShadowLooper.idleMainLooper();
        // The worker stores the DownloadManager id under the file name at the end of the URL, so
        // the enqueued request is looked up through that preference.
        return shadowOf(downloads).getRequest(PreferencesUtil.getLong(activity, fileName));
    }

    private void progress(DownloadManager.Request request, int status, long done) {
        shadowOf(request).setStatus(status);
        shadowOf(request).setBytesSoFar(done);
        // The total is fixed at 200 bytes, so 50 bytes done is reported as range 50/200.
        shadowOf(request).setTotalSize(200);
        // Notifying the download content URI is what makes the worker read and report the new
        // state.
        activity.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadReportsRangeThenSuccessAndIsNotDownloadedAgain() throws Exception {
        Heard heard = new Heard();
        DownloadInfo info = new DownloadInfo("https://cdn.example.com/game-2.apk", null, Environment.DIRECTORY_DOWNLOADS, heard);
        DownloadManager.Request request = started(new DownLoadWorker(info, activity), "game-2.apk");
        // The request's destination must be the file path from the DownloadInfo.
        assertEquals(new File(info.getFilePath()).toURI().getPath(), shadowOf(request).getDestination().getPath());

        progress(request, DownloadManager.STATUS_RUNNING, 50);
        long id = PreferencesUtil.getLong(activity, "game-2.apk");
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        // Expected reports, in order, are range 50/200 and progress 0, with no finish.
        assertEquals("[range 50/200, progress 0]", heard.got.toString());
        // After success the id stored under the file name reads -1.
        assertEquals(-1L, PreferencesUtil.getLong(activity, "game-2.apk"));

        // the downloaded file is there
        new File(info.getFilePath()).getParentFile().mkdirs();
        assertTrue(new File(info.getFilePath()).createNewFile());
        Heard again = new Heard();
        int requests = shadowOf(downloads).getRequestCount();
        // With the file already on disk, a new worker for the same URL reports progress 0 and
        // enqueues no request.
        new DownLoadWorker(new DownloadInfo(info.getUrl(), null, Environment.DIRECTORY_DOWNLOADS, again), activity).start();
        ShadowLooper.idleMainLooper();
        assertEquals("[progress 0]", again.got.toString());
        assertEquals(requests, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void failedDownloadReportsMinusOneAndCancelRemovesIt() {
        Heard failed = new Heard();
        DownloadManager.Request request = started(new DownLoadWorker(
                new DownloadInfo("https://cdn.example.com/a.apk", null, null, failed), activity), "a.apk");
        // With a null directory, the file goes to the public downloads directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.apk").toURI().getPath(),
                shadowOf(request).getDestination().getPath());
        progress(request, DownloadManager.STATUS_FAILED, 0);
        // A failed download reports progress -1 and then finish.
        assertEquals("[progress -1, finish]", failed.got.toString());

        Heard cancelled = new Heard();
        DownLoadWorker worker = new DownLoadWorker(
                new DownloadInfo("https://cdn.example.com/b.apk", null, Environment.DIRECTORY_DOWNLOADS, cancelled), activity);
        started(worker, "b.apk");
        int before = shadowOf(downloads).getRequestCount();
        worker.cancel();
        ShadowLooper.idleMainLooper();
        // cancel removes the enqueued request and reports finish.
        assertEquals(before - 1, shadowOf(downloads).getRequestCount());
        assertEquals("[finish]", cancelled.got.toString());
    }
}
