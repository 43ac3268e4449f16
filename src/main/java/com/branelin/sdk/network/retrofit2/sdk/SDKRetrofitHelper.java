package com.branelin.sdk.network.retrofit2.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs server calls, retrying a transport failure on a clone of the call.
 */
public class SDKRetrofitHelper {

    /**
     * The state code of a successful answer.
     */
    public static final int SUCCESS_CODE = 0;

    private static class InstanceHolder {
        static SDKRetrofitHelper instance = new SDKRetrofitHelper();
    }

    public static SDKRetrofitHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * One thread serves all retries. It only waits and re-enqueues; the calls themselves run on
     * OkHttp's dispatcher.
     */
    private final ScheduledExecutorService retryScheduler = Executors.newSingleThreadScheduledExecutor();

    private SDKRetrofitHelper() {
    }

    /**
     * Every HTTP answer goes to onResponse. A failed try that will be retried goes to
     * onRetryFailure; the failure of the last try goes to onFailure.
     */
    public interface RetryCallback<T> extends Callback<T> {

        void onRetryFailure(Call<T> call, Throwable t, int retryCount);

        /**
         * The wait in milliseconds before retry number retryCount (from 1).
         */
        long getRetryDelay(int retryCount);
    }

    public <T> void enqueue(Call<T> call, RetryCallback<T> callback, int maxRetries) {
        enqueue(call, callback, maxRetries, 0);
    }

    private <T> void enqueue(final Call<T> call, final RetryCallback<T> callback, final int maxRetries, final int retryCount) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // Any HTTP answer ends here, 4xx and 5xx included. Only transport or conversion
                // failures are retried.
                callback.onResponse(c, response);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                // maxRetries 0 means a single try. With 2 there are three tries, and
                // onRetryFailure sees counts 1 and 2.
                if (retryCount >= maxRetries) {
                    callback.onFailure(c, t);
                    return;
                }
                final int next = retryCount + 1;
                callback.onRetryFailure(c, t, next);
                retryScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // A Call runs only once, so each retry enqueues a clone of the first call.
                        // Cancelling that first call does not reach the clones.
                        enqueue(call.clone(), callback, maxRetries, next);
                    }
                }, callback.getRetryDelay(next), TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * False for a null state.
     */
    public static boolean isSuccess(SDKServerResponeState state) {
        // 0 is the only success code.
        return state != null && state.getCode() == SUCCESS_CODE;
    }
}
