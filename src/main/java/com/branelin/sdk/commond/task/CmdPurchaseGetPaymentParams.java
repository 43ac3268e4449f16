/*
 * Requests the parameters needed to start a payment with a chosen method. It sends a JSON body
 * with the game order id, the method payload, store price, currency and region, plus a seconds
 * timestamp, after WebUtil.encryptSHA256 runs on it. The distributor string set at construction
 * picks which subclass parses the response data: OppoPaymentParams, VivoPaymentParams or the
 * generic BranelinSDKPaymentParams. Error reporting follows the other purchase requests, with code
 * 10030 when the body cannot be built.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.PurchaseGetPaymentParamsRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;

import org.json.JSONObject;

public class CmdPurchaseGetPaymentParams {

    /**
     * Matched exactly and case-sensitively against "OPPO" and "VIVO". Any other value uses the
     * generic parser.
     */
    private String distributor;

    public interface PaymentParamsListener {
        void onSuccess(BranelinSDKPaymentParams paymentParams);
        void onError(BranelinSDKError error);
    }

    public CmdPurchaseGetPaymentParams () {
        // The default empty distributor selects the generic BranelinSDKPaymentParams parser.
        distributor = "";
    }

    /**
     * A null distributor makes the switch in the response handler throw NullPointerException,
     * which is reported as "purchaseGetPaymentParamsParseJsonError".
     */
    public CmdPurchaseGetPaymentParams (String distributor) {
        this.distributor = distributor;
    }

    /**
     * Unlike the payment-methods request, price is passed as a string and goes into the body
     * unchanged.
     */
    public void requestPaymentParams(PaymentParamsListener paymentParamsListener,
                                     String gameOrderId, String methodPayload,
                                     String price, String currency, String region) {
        String requestBody = null;
        // The body is only built when a listener exists. Build errors and empty bodies end in a
        // 10030 onError without sending anything.
        if (paymentParamsListener != null) {

            try {
                requestBody = buildPaymentParamsBody(gameOrderId, methodPayload, price, currency, region);
                if (TextUtils.isEmpty(requestBody)) {
                    paymentParamsListener.onError(BranelinSDKError.newBuilder(10030)
                            .description("purchaseGetPaymentParamsNetworkError")
                            .cause(new Exception("requestBody is null"))
                            .domain("SDKErrorDomainSDKClient").build());
                    return;
                }

            } catch (Exception e) {
                paymentParamsListener.onError(BranelinSDKError.newBuilder(10030)
                        .description("purchaseGetPaymentParamsNetworkError")
                        .cause(e)
                        .domain("SDKErrorDomainSDKClient").build());
                return;
            }
        }
        final String requestContent = requestBody;
        // Headers are read from HeaderManager when the request is enqueued.
        SDKRetrofitHelper.getInstance().enqueue(UrlManager.getServerApi().create(PurchaseGetPaymentParamsRequest.class).getPaymentParams(HeaderManager.getInstance().getHeadersMap(), requestContent),
                new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {

                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSuccess(response.body().getState())) {

                                if (paymentParamsListener != null) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().getData());
                                        BranelinSDKPaymentParams branelinSDKPaymentParams;
                                        // The whole data object goes to the chosen constructor,
                                        // and any exception it throws is reported as
                                        // "purchaseGetPaymentParamsParseJsonError".
                                        switch (distributor){
                                            case "OPPO":
                                                branelinSDKPaymentParams =  new OppoPaymentParams(jsonObject);
                                                break;
                                            case "VIVO":
                                                branelinSDKPaymentParams =  new VivoPaymentParams(jsonObject);
                                                break;
                                            default:
                                                branelinSDKPaymentParams =  new BranelinSDKPaymentParams(jsonObject);
                                                break;
                                        }
                                        paymentParamsListener.onSuccess(branelinSDKPaymentParams);
                                    } catch (Exception e) {
                                        paymentParamsListener.onError(BranelinSDKError.newBuilder(10014)
                                                .description("purchaseGetPaymentParamsParseJsonError")
                                                .responseCode(response.code())
                                                .responseBody(response.body() != null ? response.body().toString() : "")
                                                .domain("SDKErrorDomainSDKServer").build());
                                    }
                                }
                            } else {

                                if (paymentParamsListener != null) {
                                    // The HTTP call worked but the server state did not pass
                                    // isSuccess, so the code is 10014 rather than the 10013 used
                                    // for bad HTTP status.
                                    paymentParamsListener.onError(BranelinSDKError.newBuilder(10014)
                                            .description("purchaseGetPaymentParamsNetworkError")
                                            .responseCode(response.code())
                                            .responseBody(response.body() != null ? response.body().toString() : "")
                                            .domain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {

                            if (paymentParamsListener != null) {
                                paymentParamsListener.onError(BranelinSDKError.newBuilder(10013)
                                        .description("purchaseGetPaymentParamsNetworkError")
                                        .responseCode(response.code())
                                        .responseBody(response.body() != null ? response.body().toString() : "")
                                        .domain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                        t.printStackTrace();

                        if (paymentParamsListener != null) {

                            // Transport failure gets 10012, with the Throwable kept as cause.
                            paymentParamsListener.onError(BranelinSDKError.newBuilder(10012)
                                    .description("purchaseGetPaymentParamsNetworkError")
                                    .cause(t)
                                    .domain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    // Fixed 5000 ms, the same for every retry index.
                    @Override
                    public long getRetryDelay(int i) {
                        return 5000L;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerRespone> call, Throwable throwable, int i) {

                    }
                }, 3);
    }

    /**
     * Price, currency and region are nested under "store_info". Null values are left out, because
     * Android's JSONObject.put removes the key for null.
     */
    private String buildPaymentParamsBody(String gameOrderId, String methodPayload, String price, String currency, String region) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game_order_id", gameOrderId);
            jsonObject.put("payment_method_payload", methodPayload);

            JSONObject storeInfoObject = new JSONObject();
            storeInfoObject.put("price", price);
            storeInfoObject.put("currency", currency);
            storeInfoObject.put("region", region);
            jsonObject.put("store_info", storeInfoObject);

            // Seconds since the epoch, truncated. For example, 987654321 ms becomes 987654.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000L);

            //添加签名
            WebUtil.encryptSHA256(jsonObject);

            // Returns the JSON text as it stands after encryptSHA256 has run on the object.
            return jsonObject.toString();
        } catch (Throwable t) {
            // rethrows the original exception unwrapped
            throw sneakyThrow(t);
        }
    }

    /**
     * Same unchecked rethrow helper as in the payment-methods request. It lets a JSONException
     * reach requestPaymentParams, whose catch turns it into 10030.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
