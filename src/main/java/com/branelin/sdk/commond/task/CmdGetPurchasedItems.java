/*
 * Fetches the consumable and subscription items the server holds for a character and hands them to
 * a listener in two separate calls. A blank character ID falls back to the logged-in account's.
 * The body is a signed JSON object holding the character ID and a seconds timestamp, enqueued with
 * up to 3 retries 5 seconds apart. On a success state, the response's sign is compared with a
 * recomputed one, then the two arrays are parsed independently, so one response can yield
 * onConsumableItems followed by onError for subscriptions, or the reverse. Missing or empty arrays
 * are delivered as empty lists, not errors.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;
import android.util.Log;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.GetPurchasedItemsRequest;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//获取已购买商品
public class CmdGetPurchasedItems {

    public interface CmdGetPurchasedItemsListener {
        void onConsumableItems(List<BranelinSDKPurchasedItem> consumableItems);
        void onSubscriptionItems(List<BranelinSDKSubscriptionItem> subscriptionItems);
        void onError(BranelinSDKError errorInfo);
    }

    public void getPurchasedItems(String characterId,final CmdGetPurchasedItemsListener callback) {

        // Example: an empty or blank ID is replaced by the logged-in account's character ID.
        if(StringUtil.isBlank(characterId)){
            characterId = CommonLoginManager.getInstance().getAccount().getCharacterID();
        }
        Log.e("LManager","getPurchasedItems characterID："+characterId);

        // With a null callback the body stays null but the request is still enqueued; every
        // response handler then skips reporting because it checks callback.
        String requestBody;
        if (callback != null) {
            try {
                // buildRequestBody rethrows its failures unchecked, and the catch below reports
                // any Exception as 10031 without sending a request.
                requestBody = buildRequestBody(characterId);
                // An empty body is reported as 10031 and the request is not sent.
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onError(BranelinSDKError.newBuilder(10031)
                            .setMessage("getPurchasedItemsNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            } catch (Exception e) {
                callback.onError(BranelinSDKError.newBuilder(10031)
                        .setMessage("getPurchasedItemsNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }else {
            requestBody = null;
        }

        // Retry count 3, and getRetryDelay fixes the gap at 5 seconds.
        SDKRetrofitHelper.getInstance().enqueue(UrlManager.getServerApi().create(GetPurchasedItemsRequest.class).getPurchasedItems(HeaderManager.getInstance().getHeadersMap(),requestBody),
                new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                if (response.isSuccessful()) {
                    // response.body() is assumed non-null once the HTTP status is successful.
                    if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                        if (callback != null) {
                            try {
                                // The data field must parse as a JSON object; if it does not, the
                                // outer catch reports 10014 getPurchasedItemsParseJsonError.
                                JSONObject responeJsonObj = new JSONObject(response.body().getData());
                                // optString returns an empty string when "sign" is absent, so a
                                // missing sign is compared like any other value.
                                String sign = responeJsonObj.optString("sign");
                                // Recomputed from the whole body's string form parsed as JSON; if
                                // that string does not parse, the outer catch reports a parse
                                // error.
                                String responeSign = WebUtil.encryptSHA256ReturnSign(new JSONObject(response.body().toString()),"secret","YOUR_SIGN_SECRET");
                                //判断验签是否成功
                                if(sign!=null && !sign.equals(responeSign))
                                {
                                    // On a mismatch neither list is delivered, and 10012 is
                                    // reported with a sign-specific message.
                                    callback.onError(BranelinSDKError.newBuilder(10012)
                                            .setMessage("getPurchasedItemsCheckSignError")
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                    return;
                                }
                                // optJSONArray yields null when a key is absent or is not an
                                // array.
                                JSONArray consumableItemsArray = responeJsonObj.optJSONArray("consumable_items");
                                JSONArray subscriptionItemsArray = responeJsonObj.optJSONArray("subscriptions");

                                // A null or zero-length array skips parsing and delivers an empty
                                // list below.
                                if (consumableItemsArray != null && consumableItemsArray.length()>0) {
                                    try {
                                        List<BranelinSDKPurchasedItem> consumableItemList = new ArrayList<>();
                                        for (int i = 0; i < consumableItemsArray.length(); i++) {
                                            // Each element must be a JSON object; any element that
                                            // fails loses the whole consumable list to a
                                            // ParseItemError, while subscriptions are still
                                            // processed.
                                            BranelinSDKPurchasedItem consumableItem = new BranelinSDKPurchasedItem(consumableItemsArray.getJSONObject(i));
                                            consumableItemList.add(consumableItem);
                                        }
                                        if (!consumableItemList.isEmpty()) {
                                            callback.onConsumableItems(consumableItemList);
                                        } else {
                                            callback.onError(BranelinSDKError.newBuilder(10014)
                                                    .setMessage("getPurchasedItemsResultListIsEmptyError---Consumable")
                                                    .setHttpCode(response.code())
                                                    .setExtra(response.body()==null?"":response.body().toString())
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    } catch (Exception e2) {
                                        callback.onError(BranelinSDKError.newBuilder(10014)
                                                .setMessage("getPurchasedItemsParseItemError---Consumable")
                                                .setHttpCode(response.code())
                                                .setExtra(response.body()==null?"":response.body().toString())
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    // An empty or absent array is reported as an empty list, not
                                    // as an error.
                                    callback.onConsumableItems(new ArrayList<BranelinSDKPurchasedItem>());
                                }

                                // Processed whatever happened to the consumables, so both listener
                                // paths can fire for one response.
                                if (subscriptionItemsArray != null && subscriptionItemsArray.length()>0) {
                                    try {
                                        List<BranelinSDKSubscriptionItem> subscriptionItemList = new ArrayList<>();
                                        for (int i = 0; i < subscriptionItemsArray.length(); i++) {
                                            BranelinSDKSubscriptionItem subscriptionItem = new BranelinSDKSubscriptionItem(subscriptionItemsArray.getJSONObject(i));
                                            subscriptionItemList.add(subscriptionItem);
                                        }
                                        if (!subscriptionItemList.isEmpty()) {
                                            callback.onSubscriptionItems(subscriptionItemList);
                                        } else {
                                            callback.onError(BranelinSDKError.newBuilder(10014)
                                                    .setMessage("getPurchasedItemsResultListIsEmptyError---Subscription")
                                                    .setHttpCode(response.code())
                                                    .setExtra(response.body()==null?"":response.body().getData())
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    } catch (Exception e2) {
                                        callback.onError(BranelinSDKError.newBuilder(10014)
                                                .setMessage("getPurchasedItemsParseItemError---Subscription")
                                                .setHttpCode(response.code())
                                                .setExtra(response.body()==null?"":response.body().getData())
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    // An empty or absent subscriptions array is delivered as an
                                    // empty list.
                                    callback.onSubscriptionItems(new ArrayList<BranelinSDKSubscriptionItem>());
                                }
                            } catch (Exception e) {
                                // Catches anything thrown inside the block above, including
                                // exceptions thrown by the listener's own onConsumableItems or
                                // onSubscriptionItems.
                                callback.onError(BranelinSDKError.newBuilder(10014)
                                        .setMessage("getPurchasedItemsParseJsonError")
                                        .setHttpCode(response.code())
                                        .setExtra(response.body()==null?"":response.body().toString())
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A non-success server state is reported as 10014 with the body text
                            // as extra.
                            callback.onError(BranelinSDKError.newBuilder(10014)
                                    .setMessage("getPurchasedItemsNetworkError")
                                    .setHttpCode(response.code())
                                    .setExtra(response.body()==null?"":response.body().toString())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (callback != null) {
                        // A non-2xx HTTP status becomes error 10013.
                        callback.onError(BranelinSDKError.newBuilder(10013)
                                .setMessage("getPurchasedItemsNetworkError")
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
                if (callback != null) {
                    // Transport failures also use 10012, the same code as a sign mismatch, so only
                    // the message tells them apart.
                    callback.onError(BranelinSDKError.newBuilder(10012)
                            .setMessage("getPurchasedItemsNetworkError")
                            .setCause(t)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerRespone> call, Throwable t, int retryCount) {
            }

            @Override
            public long getRetryDelay(int retryCount) {
                // A constant 5 seconds, whatever the retry count.
                return 5000;
            }
        },3);
    }

    private String buildRequestBody(String characterId){
        try {
            JSONObject obj = new JSONObject();
            obj.put("character_id", characterId);
            // Timestamp in seconds, for example 12345678 ms becomes 12345.
            obj.put("timestamp", System.currentTimeMillis() / 1000);
            // Applied before toString, so whatever it adds to obj is part of the body.
            WebUtil.encryptSHA256(obj);
            return obj.toString();
        } catch (Throwable e) {
            // Lets the checked JSONException escape without a throws clause; the caller's catch
            // turns it into error 10031.
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased, so t is thrown unchanged whatever its type; the RuntimeException
     * return type lets callers write "throw sneakyThrow(e)" as a terminating statement, though the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
