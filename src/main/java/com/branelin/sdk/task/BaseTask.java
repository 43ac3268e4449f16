/*
 * Base for asynchronous SDK tasks. start logs a task-start event when getTaskName is non-null,
 * then hands onStart to the main thread with a CallbackHelper that wraps the caller's listener.
 * The subclass reports its outcome through succeed or fail, and each of these posts a TaskResult
 * back to the main thread for the listener. runTask builds a task by reflection and starts it.
 */
package com.branelin.sdk.task;

import com.base.IPublic;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;

import java.util.HashMap;

public abstract class BaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> implements IPublic {

    public interface FinishListner<FinishMessage> {
        void onFinish(TaskResult<FinishMessage> result);
    }

    public void start(final StartInfo info, final FinishListner listner) {
        if (getTaskName() != null) {
            // Anonymous HashMap subclass filled by an instance initializer; getTaskName is called
            // again inside it.
            BranelinSDKEvents.logSDKInfo("SDK_taskStart", new HashMap(){{
                put("taskName", getTaskName());
            }}, new BranelinSDKModuleInfo("sdk", "task"));
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onStart(info, new CallbackHelper(listner));
            }
        });
    }

    public abstract String getTaskName();

    protected abstract void onStart(StartInfo info, CallbackHelper callback);

    /**
     * Inner, non-static class, so it shares the enclosing task's FinishMessage type.
     */
    public class CallbackHelper {

        FinishListner<FinishMessage> listener = null;

        public CallbackHelper(FinishListner<FinishMessage> _listener) {
            listener = _listener;
        }

        public void succeed(FinishMessage msg) {
            deliver(new TaskResult<FinishMessage>(msg));
        }

        public void fail(BranelinSDKError sdkError) {
            deliver(new TaskResult<FinishMessage>(sdkError));
        }

        /**
         * The listener is nulled inside the posted runnable after the first delivery, so a second
         * succeed or fail on the same helper reaches nobody.
         */
        private void deliver(final TaskResult<FinishMessage> result) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish(result);
                    }
                    listener = null;
                }
            });
        }
    }

    /**
     * Needs an accessible no-arg constructor. If reflection fails, the stack trace is printed and
     * the listener is never called.
     */
    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends BaseTask<StartInfo, FinishMessage>> void runTask(Class<Task> classTask, StartInfo startInfo, FinishListner<FinishMessage> finishListner) {
        try {
            Task task = classTask.newInstance();
            task.start(startInfo, finishListner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
