package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A SingleTask that runs once SDK init has finished: at once when it already has, later (without
 * blocking) when it has not. When init failed, onSdkinitError decides: false fails the task with
 * init's error, true goes on as after a successful init. Everything here runs on the main thread.
 */
public abstract class SdkinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

    /**
     * Never reset here. A later init result replaces the error, but tasks never wait again.
     */
    private static boolean sdkinitDone = false;
    private static BranelinSDKError sdkinitError = null;
    private static final List<Runnable> waiting = new ArrayList<>();

    /**
     * Records init's outcome (null error for success) and lets the waiting tasks go on.
     */
    static void onSdkinitResult(BranelinSDKError error) {
        sdkinitDone = true;
        sdkinitError = error;
        // Copied and cleared before the loop, so a task that touches the list while running does
        // not disturb it.
        List<Runnable> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (Runnable runnable : ready) {
            runnable.run();
        }
    }

    @Override
    protected final void onStart(final StartInfo info, final BaseTask<StartInfo, FinishMessage>.CallbackHelper callback) {
        if (!sdkinitDone) {
            waiting.add(new Runnable() {
                @Override
                public void run() {
                    // Reruns once init has reported. sdkinitDone is true by then, so the task is
                    // queued at most once.
                    onStart(info, callback);
                }
            });
            return;
        }
        // A null error means init succeeded, and onSdkinitError is not consulted.
        if (sdkinitError != null && !onSdkinitError(info, sdkinitError)) {
            callback.fail(sdkinitError);
            return;
        }
        onSdkinitFinish(info, callback);
    }

    protected abstract void onSdkinitFinish(StartInfo info, BaseTask<StartInfo, FinishMessage>.CallbackHelper callback);

    protected abstract boolean onSdkinitError(StartInfo info, BranelinSDKError error);
}
