/*
 * Asks the SDK server which payment methods apply to an order. buildPaymentMethodsBody builds a
 * JSON body from order, item and character details, stamps it with a seconds timestamp and passes
 * it through WebUtil.encryptSHA256. requestPaymentMethods sends that body through the retrying
 * helper and parses the "payment_methods" array into BranelinSDKPaymentMethods objects. The
 * listener also gets the server's "game_order_id". Errors are split as in the catalog request,
 * plus code 10029 for a body that cannot be built.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.PurchaseGetPaymentMethodsRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmdPurchaseGetPaymentMethods {

    /**
     * onSuccess receives the game order id read from the response, not the one passed in.
     */
    public interface GetPaymentMethodsListener {
        void onSuccess(String gameOrderId, List<BranelinSDKPaymentMethods> paymentMethodsList);
        void onError(BranelinSDKError error);
    }

    public CmdPurchaseGetPaymentMethods () {

    }

    /**
     * The body is built before sending. A failure there ends the call with one onError and no
     * request.
     */
    public void requestPaymentMethods(GetPaymentMethodsListener getPaymentMethodsListener,
                                      String gameOrderId, String cpOrderId,
                                      String itemId, long itemPrice, String itemCurrency, int itemType,
                                      String characterName, String characterId, String serverId,
                                      String serverName,String cpExtraData) {
        String requestBody = null;
        // The body is only built when a listener is present. With a null listener, requestBody
        // stays null for the request below.
        if (getPaymentMethodsListener != null) {

            try {
                requestBody = buildPaymentMethodsBody(gameOrderId, cpOrderId,
                        itemId, itemPrice, itemCurrency, itemType,
                        characterName, characterId, serverId, serverName,cpExtraData);
                // An empty body string is reported as client-side error 10029 with a synthetic
                // cause, and nothing is sent.
                if (TextUtils.isEmpty(requestBody)) {
                    getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10029)
                            .description("purchaseGetPaymentMethodsNetworkError")
                            .cause(new Exception("requestBody is null"))
                            .domain("SDKErrorDomainSDKClient").build());
                    return;
                }

            } catch (Exception e) {
                // Exceptions from buildPaymentMethodsBody, including checked ones rethrown by
                // sneakyThrow, land here as 10029 with the original exception as cause.
                getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10029)
                        .description("purchaseGetPaymentMethodsNetworkError")
                        .cause(e)
                        .domain("SDKErrorDomainSDKClient").build());
                return;
            }
        }
        // Copied into a final local for use by the call built below.
        final String requestContent = requestBody;
        SDKRetrofitHelper.getInstance().enqueue(UrlManager.getServerApi().create(PurchaseGetPaymentMethodsRequest.class).getPaymentMethods(HeaderManager.getInstance().getHeadersMap(), requestContent),
                new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {

                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSuccess(response.body().getState())) {

                                if (getPaymentMethodsListener != null) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().getData());
                                        // A missing "payment_methods" key throws here and reports
                                        // "purchaseGetPaymentMethodsParseJsonError". An empty
                                        // array reports
                                        // "purchaseGetPaymentMethodsItemsIsNullError".
                                        JSONArray jsonArray = jsonObject.getJSONArray("payment_methods");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            try {
                                                List<BranelinSDKPaymentMethods> allPaymentMethodsList = new ArrayList<BranelinSDKPaymentMethods>();
                                                for (int i = 0; i < jsonArray.length(); i ++) {
                                                    JSONObject simpleJasonObject = jsonArray.getJSONObject(i);
                                                    BranelinSDKPaymentMethods branelinPaymentMethods = new BranelinSDKPaymentMethods(simpleJasonObject);
                                                    allPaymentMethodsList.add(branelinPaymentMethods);
                                                }
                                                if (allPaymentMethodsList.size() > 0) {
                                                    // getString throws when "game_order_id" is absent
                                                    // from the data. That throw is inside the inner try,
                                                    // so it reports
                                                    // "purchaseGetPaymentMethodsParseItemsError" even
                                                    // though all methods parsed.
                                                    getPaymentMethodsListener.onSuccess(jsonObject.getString("game_order_id"), allPaymentMethodsList);
                                                } else {
                                                    getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10014)
                                                            .description("purchaseGetPaymentMethodsResultListIsEmptyError")
                                                            .responseCode(response.code())
                                                            .responseBody(response.body() == null ? "" : response.body().toString())
                                                            .domain("SDKErrorDomainSDKServer").build());
                                                }
                                            } catch (Exception e) {
                                                getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10014)
                                                        .description("purchaseGetPaymentMethodsParseItemsError")
                                                        .responseCode(response.code())
                                                        .responseBody(response.body() == null ? "" : response.body().toString())
                                                        .domain("SDKErrorDomainSDKServer").build());
                                            }
                                        } else {
                                            getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10014)
                                                    .description("purchaseGetPaymentMethodsItemsIsNullError")
                                                    .responseCode(response.code())
                                                    .responseBody(response.body() == null ? "" : response.body().toString())
                                                    .domain("SDKErrorDomainSDKServer").build());
                                        }
                                    } catch (Exception e) {
                                        getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10014)
                                                .description("purchaseGetPaymentMethodsParseJsonError")
                                                .responseCode(response.code())
                                                .responseBody(response.body() != null ? response.body().toString() : "")
                                                .domain("SDKErrorDomainSDKServer").build());
                                    }
                                }
                            } else {

                                if (getPaymentMethodsListener != null) {
                                    getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10014)
                                            .description("purchaseGetPaymentMethodsNetworkError")
                                            .responseCode(response.code())
                                            .responseBody(response.body() != null ? response.body().toString() : "")
                                            .domain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {

                            if (getPaymentMethodsListener != null) {
                                // HTTP status outside 200–299 gets 10013. Server-state failures
                                // above get 10014 with the same description, so the code is what
                                // tells them apart.
                                getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10013)
                                        .description("purchaseGetPaymentMethodsNetworkError")
                                        .responseCode(response.code())
                                        .responseBody(response.body() != null ? response.body().toString() : "")
                                        .domain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                        t.printStackTrace();

                        if (getPaymentMethodsListener != null) {

                            // No response exists here, so only the Throwable is attached, under
                            // 10012.
                            getPaymentMethodsListener.onError(BranelinSDKError.newBuilder(10012)
                                    .description("purchaseGetPaymentMethodsNetworkError")
                                    .cause(t)
                                    .domain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    // Constant 5000 ms for every retry index i.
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
     * Public so the body can be built on its own, and it may throw any Throwable unchecked through
     * sneakyThrow. Android's JSONObject.put with a null value removes the key, so null strings
     * such as cpOrderId or characterName leave their fields out.
     */
    public String buildPaymentMethodsBody(String gameOrderId, String cpOrderId,
                                          String itemId, long itemPrice, String itemCurrency, int itemType,
                                          String characterName, String characterId, String serverId, String serverName,
                                          String cpExtraData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game_order_id", gameOrderId);
            jsonObject.put("cp_order_id", cpOrderId);

            JSONObject itemObject = new JSONObject();
            itemObject.put("id", itemId);
            // A zero price is left out rather than sent as 0. For example, itemPrice 0 gives an
            // item with only id, currency if set, and type.
            if (itemPrice != 0) {
                itemObject.put("price", itemPrice);
            }

            // Null, empty or blank currency is omitted. Type is always sent, even when it is 0.
            if (!StringUtil.isBlank(itemCurrency)) {
                itemObject.put("currency", itemCurrency);
            }
            itemObject.put("type", itemType);
            jsonObject.put("item", itemObject);

            JSONObject characterObject = new JSONObject();
            characterObject.put("character_name", characterName);
            characterObject.put("character_id", characterId);
            characterObject.put("server_id", serverId);
            characterObject.put("server_name", serverName);
            jsonObject.put("character_info", characterObject);

            // Whole seconds since the epoch, truncated by integer division. For example, 123456789
            // ms becomes 123456.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000L);

            // All fields, timestamp included, are put before encryptSHA256 runs, so that call sees
            // the complete object.
            jsonObject.put("cp_extra_data", cpExtraData);

            //添加签名
            WebUtil.encryptSHA256(jsonObject);

            // encryptSHA256's return value is unused. The string comes from whatever jsonObject
            // holds after that call.
            return jsonObject.toString();
        } catch (Throwable t) {
            // rethrows the original exception unwrapped
            throw sneakyThrow(t);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so checked exceptions such as
     * JSONException escape without a throws clause. The return type only lets callers write "throw
     * sneakyThrow(t)" so the compiler sees the method ending there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
