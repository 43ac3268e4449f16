/*
 * Runs one file download through the system DownloadManager and reports its progress and result to
 * the callback bus of a DownloadInfo. start() checks for an earlier file, then on the main thread
 * creates the progress handler and enqueues the request. A content observer and a completion
 * broadcast receiver both trigger queryProgress(), whose result is handled in ProgressHandler. The
 * download id is kept in preferences under the file name, and -1 there marks a file that finished
 * downloading. The finished flag is set by unregisterListeners() and makes every later message or
 * broadcast a no-op.
 */
package com.branelin.sdk.apkupdate.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;

import java.io.File;

public class DownLoadWorker {

    Context context;
    DownloadInfo info;
    String downloadUrl;

    private DownloadManager downloadManager;
    private DownloadManagerPro downloadManagerPro;

    private long downloadId = 0;

    private ProgressHandler progressHandler;

    ResumeCallbackBus callbackBus;

    //最近的进度记录
    int lastPercent = 0;
    /**
     * Last values reported by the download manager; lastPercent keeps onRange() from firing again
     * for the same or a lower percent.
     */
    int bytesDone = 0;
    int totalBytes = 0;
    int percent = 0;

    volatile boolean finished = false;

    private DownloadObserver observer;
    private DownloadCompleteReceiver receiver;

    public DownLoadWorker(final DownloadInfo info, Context context) {
        this.callbackBus = new ResumeCallbackBus(info.getCallback());
        this.info = info;
        // Keeps the application context so registered listeners do not hold on to an Activity.
        this.context = context.getApplicationContext();
    }


    public void start() {
        if (info == null) {
            return ;
        }

        final DownloadInfo info = this.info;
        downloadUrl = info.getUrl();
        LogUtil.d("testLogpath" + info.getFilePath());
        final File file = new File(info.getFilePath());

        // An existing file with the stored id -1 counts as complete: success is reported with
        // onProgress(0) and nothing is downloaded. Any other stored value means a partial file,
        // which is deleted before downloading again.
        if (file.exists()) {
            long downloadId = PreferencesUtil.getLong(context, info.getFileName());
            if (downloadId == -1L) {
                callbackBus.onProgress(0);
                finished = true;
                return;
            } else {
                file.delete();
            }
        }

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The handler is created inside the main-thread runnable, so it is bound to the
                // main looper; the observer built later in enqueueDownload() depends on it being
                // set.
                progressHandler = new ProgressHandler();

                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManagerPro = new DownloadManagerPro(downloadManager);
                enqueueDownload();
            }
        });

    }


    /**
     * Reloads the id from preferences, which enqueueDownload() saved, before querying progress.
     */
    private void restoreDownloadId() {
        downloadId = PreferencesUtil.getLong(context, info.getFileName());
        queryProgress();
    }

    public void queryProgress() {
        // ProgressHandler reads the three values as bytes done, total bytes and status, in that
        // order.
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        progressHandler.sendMessage(progressHandler.obtainMessage(0, bytesAndStatus[0],
                bytesAndStatus[1], bytesAndStatus[2]));
    }

    private void enqueueDownload() {
        callbackBus.onStatus("Download Manager ");

        final DownloadInfo info = this.info;

        File saveDirectory = info.getSaveDirectory();
        if (!saveDirectory.exists() || !saveDirectory.isDirectory()) {
            saveDirectory.mkdirs();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The file lands in the public external directory named by saveDir, which is the directory
        // that start() checked and getFilePath() points to.
        request.setDestinationInExternalPublicDir(info.getSaveDir(), info.getFileName());
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        request.setVisibleInDownloadsUi(false);

        // Enqueues and registers the listeners only while the worker is not finished, so a
        // cancelled or completed worker starts no new download.
        if (!finished) {
            downloadId = downloadManager.enqueue(request);
            observer = new DownloadObserver();
            receiver = new DownloadCompleteReceiver();

            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            context.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, observer);
        }

        // Saving the id under the file name is what lets start() and the receiver find this
        // download again.
        PreferencesUtil.putLong(context, info.getFileName(), downloadId);
        queryProgress();

    }

    /**
     * Does nothing before start() has set up the download manager; otherwise it removes the
     * download, reports onFinish() and stops listening.
     */
    public void cancel() {
        if (downloadManager == null) {
            return;
        }

        downloadManager.remove(downloadId);

        queryProgress();

        callbackBus.onFinish();

        unregisterListeners();
    }

    /**
     * Running, paused and pending count as in progress; successful and failed are the end states.
     */
    public static boolean isInProgress(int status) {
        return status == DownloadManager.STATUS_RUNNING
                 || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
    }

    private void unregisterListeners() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        // Setting finished here makes the handler and receiver ignore anything that is still
        // queued.
        finished = true;
    }

    class DownloadObserver extends ContentObserver {

        public DownloadObserver() {
            // Passing the handler makes onChange() run on the main thread; the observer watches
            // the whole downloads URI with descendants, so changes to any download trigger a query
            // for this id.
            super(progressHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            queryProgress();
        }

    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (finished) {
                return;
            }

            long downloadIdExtra = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            // The broadcast is sent for every download, so only the one whose id matches is
            // handled.
            if (downloadIdExtra == downloadId) {

                restoreDownloadId();

                queryProgress();
                int status = downloadManagerPro.getStatus(downloadId);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // The success path matches the one in ProgressHandler; the finished check
                    // keeps it from being reported twice.
                    if (!finished) {
                        callbackBus.onProgress(0);
                        PreferencesUtil.putLong(context, info.getFileName(), -1L);
                        unregisterListeners();
                    }
                }
            }
        }
    }

    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (finished) {
                return;
            }

            if (msg.what == 0) {

                int status = (Integer) msg.obj;
                if (isInProgress(status)) {
                    if (msg.arg2 >= 0) {
                        bytesDone = msg.arg1;
                        totalBytes = msg.arg2;
                        // For 3,000,000 of 12,000,000 bytes the float division gives 25.0, so
                        // percent is 25.
                        percent = (int) (((float) bytesDone) / totalBytes * 100);

                        if (percent > lastPercent) {
                            lastPercent = percent;
                            callbackBus.onRange(totalBytes, bytesDone);
                        }
                    }
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // A failure reports -1 and then onFinish(); success reports 0 and stores -1
                    // but does not call onFinish().
                    if (!finished) {
                        callbackBus.onProgress(-1);
                        callbackBus.onFinish();
                        unregisterListeners();
                    }
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    if (!finished) {
                        callbackBus.onProgress(0);
                        PreferencesUtil.putLong(context, info.getFileName(), -1L);
                        unregisterListeners();
                    }
                } else {
                    // Any status outside running, paused, pending, failed and successful only
                    // refreshes the status text.
                    callbackBus.onStatus("Download Manager ");
                }
            }
        }
    }
}
