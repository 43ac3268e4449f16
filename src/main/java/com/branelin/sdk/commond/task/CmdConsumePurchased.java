/*
 * Asks the server to consume a purchased order by its game order ID and reports the outcome to a
 * listener. consumePurchased stores the listener in a field, then requestConsume builds a signed
 * JSON body and enqueues it through SDKRetrofitHelper with an unlimited retry count and a
 * 15-second delay. A server state code of 1022 schedules a fresh requestConsume on the main thread
 * after 15 seconds, with a new timestamp and signature, so the order keeps being retried until
 * some other outcome arrives. Because the listener is a field, a second consumePurchased call on
 * the same instance replaces it for requests still in flight.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerResponeState;
import com.branelin.sdk.network.routers.ConsumePurchasedRequest;

import org.json.JSONObject;

//消耗已购买商品
public class CmdConsumePurchased {
    /**
     * Read by every request this instance issues, including delayed 1022 retries.
     */
    private CmdConsumePurchasedListener listener;

    public interface CmdConsumePurchasedListener {
        void onSuccess();
        void onError(BranelinSDKError error);
    }

    public void consumePurchased(final String orderId,CmdConsumePurchasedListener listener) {
        this.listener = listener;
        requestConsume(orderId);
    }

    private void requestConsume(final String orderId) {
        String requestBody = buildRequestBody(orderId);
        // With no listener, buildRequestBody returns null and nothing is sent; if building failed,
        // the listener has already received error 10032.
        if(StringUtil.isBlank(requestBody)){
            return;
        }

        // Integer.MAX_VALUE as the retry count, with getRetryDelay fixed at 15 seconds.
        SDKRetrofitHelper.getInstance().enqueue(UrlManager.getServerApi().create(ConsumePurchasedRequest.class).consumePurchased(HeaderManager.getInstance().getHeadersMap(),requestBody),
                new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {

            @Override
            public void onRetryFailure(Call<SDKServerRespone> call, Throwable t, int retryCount) {
                LogUtil.e("消耗商品重试失败");
            }

            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                if (response.isSuccessful()) {
                    // A successful state calls onSuccess; response.body() is assumed non-null on
                    // an HTTP success.
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (isRetryResponse(response.body().getState())){
                        LogUtil.e("SDK消耗返回1022，重试");
                        // Posted to the main Looper so the retry runs whatever thread delivered
                        // this response; the 15000 ms matches getRetryDelay.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestConsume(orderId);
                            }
                        }, 15000);
                    } else if (listener != null) {
                        // Any other state code becomes error 10014, with the body's text as extra.
                        listener.onError(BranelinSDKError.newBuilder(10014)
                                .setMessage("consumePurchasedNetworkError")
                                .setHttpCode(response.code())
                                .setExtra(response.body()==null?"":response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                } else {
                    // A non-2xx HTTP status becomes error 10013.
                    if (listener != null) {
                        listener.onError(BranelinSDKError.newBuilder(10013)
                                .setMessage("consumePurchasedNetworkError")
                                .setHttpCode(response.code())
                                .setExtra(response.body()==null?"":response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    // Transport failures become error 10012, carrying the throwable as the cause.
                    listener.onError(BranelinSDKError.newBuilder(10012)
                            .setMessage("consumePurchasedNetworkError")
                            .setCause(t)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long getRetryDelay(int retryCount) {
                // A constant 15 seconds, whatever the retry count.
                return 15000;
            }
        },Integer.MAX_VALUE);
    }

    private String buildRequestBody(String orderId){
        String requestBody = null;
        // The body is built only when a listener exists, so errors below always have somewhere to
        // go.
        if(listener != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("game_order_id",orderId);
                // Timestamp in seconds, for example 12345678 ms becomes 12345.
                obj.put("timestamp", System.currentTimeMillis() / 1000);
                // Called before toString, so whatever it adds to obj ends up in the body.
                WebUtil.encryptSHA256(obj);
                requestBody = obj.toString();
                // The empty string returned after this error is then stopped by the blank check in
                // requestConsume.
                if (TextUtils.isEmpty(requestBody)) {
                    listener.onError(BranelinSDKError.newBuilder(10032)
                            .setMessage("consumePurchasedNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // On an exception requestBody stays null, which requestConsume treats as blank.
                listener.onError(BranelinSDKError.newBuilder(10032)
                        .setMessage("consumePurchasedNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    /**
     * True only for state code 1022; a null state counts as not retryable.
     */
    private boolean isRetryResponse(SDKServerResponeState serverResponeState) {
        boolean isRetry = false;
        if(serverResponeState==null)
            return isRetry;
        //返回1022时SDK重试
        if(serverResponeState.getCode() == 1022){
            isRetry = true;
        }
        return isRetry;
    }
}
