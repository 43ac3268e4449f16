/*
 * Wraps a ResumeCallback so that every call is posted as a Message to a Handler and replayed on
 * the wrapped callback from that Handler's Looper, one at a time and in the order posted. Each
 * interface method packs its arguments into a message code plus either obj or arg1/arg2, and
 * CallbackHandler switches on the code to unpack them. With a null callback no handler is created,
 * so every call is silently dropped.
 */
package com.branelin.sdk.apkupdate.download;

import android.os.Handler;
import android.os.Message;

/**
 * 把onprogress等回调串行化
 */
public class ResumeCallbackBus implements ResumeCallback {

    ResumeCallback callback = null;
    Handler handler;
    /**
     * Message codes that handleMessage dispatches on; they must stay distinct or one callback
     * would be replayed as another.
     */
    private final int WHAT_INT = 0;
    private final int WHAT_STRING = 1;
    private final int WHAT_INT_PAIR = 2;
    private final int WHAT_EMPTY = 3;
    private final int WHAT_OBJECT = 4;

    public ResumeCallbackBus(ResumeCallback callback) {
        this.callback = callback;
        if (callback != null) {
            // The no-argument Handler binds to the constructing thread's Looper, so callbacks run
            // on that thread; building the bus on a thread without a Looper throws.
            handler = new CallbackHandler();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (handler != null) {
            // The int is boxed into obj and unboxed by the (int) cast in handleMessage.
            handler.sendMessage(handler.obtainMessage(WHAT_INT, progress));
        }
    }

    @Override
    public void onStatus(String status) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(WHAT_STRING, status));
        }
    }

    @Override
    public void onRange(int min, int max) {
        if (handler != null) {
            // Both ints travel in arg1/arg2, so no boxing is needed.
            handler.sendMessage(handler.obtainMessage(WHAT_INT_PAIR, min, max));
        }
    }

    @Override
    public void onFinish() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(WHAT_EMPTY));
        }
    }

    @Override
    public void onValue(int value) {
        if (handler != null) {
            // Carried in obj like progress, but its own code keeps it from being replayed as
            // onProgress.
            handler.sendMessage(handler.obtainMessage(WHAT_OBJECT, value));
        }
    }

    /**
     * 回调都交给这个处理，在创建它的线程的Looper上执行
     */
    class CallbackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Guards against a null callback even though the handler only exists when one was
            // given.
            if (callback == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_INT:
                    callback.onProgress((int) msg.obj);
                    break;
                case WHAT_STRING:
                    callback.onStatus((String) msg.obj);
                    break;
                case WHAT_INT_PAIR:
                    callback.onRange(msg.arg1, msg.arg2);
                    break;
                case WHAT_EMPTY:
                    callback.onFinish();
                    break;
                case WHAT_OBJECT:
                    callback.onValue((int) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
