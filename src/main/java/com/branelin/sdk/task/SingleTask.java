/*
 * Lets only one task per tag run at a time, by default one per concrete task class. A start that
 * finds its tag busy goes on a shared static queue. When the running task finishes,
 * FinishReleaseListener frees the tag and posts to a lazily created background HandlerThread,
 * which takes the oldest queued call with that tag and starts it again. With a positive waitTime,
 * a call still queued when that time runs out is removed, and its listener gets a timeout error.
 * The lock on singleTaskTagRunningList guards the running list, the queue and the thread creation.
 */
package com.branelin.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branelin.core.info.BranelinSDKError;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class SingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {

    static List<Class<? extends SingleTask>> singleTaskTagRunningList = new ArrayList<>();
    /**
     * Waiting calls in arrival order; add appends, so the first match for a tag is the oldest.
     */
    static LinkedList<QueuedCall> callInfos = new LinkedList<>();

    static Handler looperHandler = null;
    static HandlerThread handlerThread = null;

    /**
     * Per-instance; 0 means a queued call never times out.
     */
    long waitTime = 0;

    /**
     * 默认用当前task Class作单例标志，可重载后修改
     */
    protected Class<? extends SingleTask> getSingleTag() {
        return this.getClass();
    }

    @Override
    public void start(StartInfo info, FinishListner listner) {
        FinishReleaseListener listener = null;
        QueuedCall callInfo = null;
        // The busy check and the claim happen under one lock, so two concurrent starts cannot both
        // take a free tag.
        synchronized (singleTaskTagRunningList) {
            if (singleTaskTagRunningList.contains(getSingleTag())) {
                // The call keeps its own class apart from the tag, so classes sharing one tag
                // still run as themselves when dequeued.
                callInfo = new QueuedCall(getSingleTag(), this.getClass(), info, listner);
                callInfos.add(callInfo);
            } else {
                listener = new FinishReleaseListener(getSingleTag(), listner);
                singleTaskTagRunningList.add(getSingleTag());
            }
        }
        if (listener != null) {
            super.start(info, listener);
        } else if (callInfo != null) {
            // One sleeping thread per queued call.
            if (waitTime > 0) {
                final QueuedCall pending = callInfo;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(waitTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // checkNext may already have dequeued and started this call. The identity
                        // search under the lock lets only one path take it, so the listener gets
                        // either the task's result or the timeout, not both.
                        QueuedCall found = null;
                        synchronized (singleTaskTagRunningList) {
                            for (QueuedCall callInfo : callInfos) {
                                if (callInfo == pending) {
                                    found = pending;
                                    break;
                                }
                            }
                            if (found != null) {
                                callInfos.remove(found);
                            }
                        }

                        if (found != null) {
                            // The failure is delivered on the main thread through a helper tied to
                            // this queued instance.
                            new CallbackHelper(found.getListener()).fail(BranelinSDKError.newBuilder(3).setMessage("SingleTaskTimeOut").setDomain("SDKErrorDomainSDKClient").build());
                        }
                    }
                })).start();
            }
        }
    }

    private static void checkNext(final Class<? extends SingleTask> tag) {
        // Double-checked: the cheap check skips the lock once the thread is alive, and the recheck
        // under the lock stops two threads both creating it.
        if (handlerThread == null || !handlerThread.isAlive()) {
            synchronized (singleTaskTagRunningList) {
                if (handlerThread == null || !handlerThread.isAlive()) {
                    handlerThread = new HandlerThread("SingleTaskThread");
                    handlerThread.start();
                    looperHandler = new Handler(handlerThread.getLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if (msg.what == 0) {
                                QueuedCall found = null;
                                synchronized (singleTaskTagRunningList) {
                                    for (QueuedCall callInfo : callInfos) {
                                        // Class objects are compared by reference; obj is the
                                        // freed tag.
                                        if (callInfo.getTag() == msg.obj) {
                                            found = callInfo;
                                            break;
                                        }
                                    }
                                    if (found != null) {
                                        callInfos.remove(found);
                                    }
                                }

                                if (found != null) {
                                    // Goes through BaseTask.runTask, so the new instance has
                                    // waitTime 0. Its overridden start checks the tag again, and
                                    // if another start claimed it first, this call is queued again
                                    // with no timeout.
                                    BaseTask.runTask(found.getTaskClass(), found.getInfo(), found.getListener());
                                }
                            }
                        }
                    };
                }
            }
        }

        if (tag != null) {
            looperHandler.sendMessage(looperHandler.obtainMessage(0, tag));
        }
    }

    static class FinishReleaseListener implements FinishListner {

        FinishListner listener = null;
        Class<? extends SingleTask> tag = null;

        public FinishReleaseListener(Class<? extends SingleTask> tag, FinishListner listner) {
            listener = listner;
            this.tag = tag;
        }

        @Override
        public void onFinish(TaskResult result) {
            synchronized (singleTaskTagRunningList) {
                // The tag is freed before checkNext and before the caller's listener runs, so the
                // dequeued call can claim it.
                singleTaskTagRunningList.remove(tag);
            }

            // The queued task is started from the handler thread, not from this callback.
            checkNext(tag);

            if (listener != null) {
                listener.onFinish(result);
            }
        }
    }

    /**
     * Returns this for chaining; it must be set before start, which reads it.
     */
    protected SingleTask setWaitTime(long waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    /**
     * Example: runTask(A.class, info, 5000, l) while another A runs queues the call. If it has not
     * started within 5000 ms, l receives a fail with message "SingleTaskTimeOut".
     */
    public static <StartInfo extends BaseTaskStartInfo, FinishMessage, Task extends SingleTask<StartInfo, FinishMessage>> void runTask(Class<Task> classTask, StartInfo startInfo, long waitTime, FinishListner<FinishMessage> finishListner) {
        try {
            Task task = classTask.newInstance();
            task.setWaitTime(waitTime).start(startInfo, finishListner);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 排队队列信息
     */
    private static class QueuedCall {

        Class<? extends SingleTask> tag = null;
        Class<? extends SingleTask> taskClass = null;
        BaseTaskStartInfo info;
        FinishListner listener;

        public QueuedCall(Class<? extends SingleTask> tag, Class<? extends SingleTask> taskClass, BaseTaskStartInfo info, FinishListner listener) {
            this.tag = tag;
            this.taskClass = taskClass;
            this.info = info;
            this.listener = listener;
        }

        public Class<? extends SingleTask> getTaskClass() {
            return taskClass;
        }

        public BaseTaskStartInfo getInfo() {
            return info;
        }

        public FinishListner getListener() {
            return listener;
        }

        public Class<? extends SingleTask> getTag() {
            return tag;
        }
    }
}
