/*
 * Fetches the purchase catalog from the SDK server through the retrying Retrofit helper. It turns
 * the "items" array in the response data into BranelinSDKPaymentItemDetails objects for a
 * listener. Every outcome is reported once through the listener. HTTP failure, a non-success
 * server state, JSON or item parse errors, an empty array and transport failure each get their own
 * code or description. The helper is given a fixed 5000 ms delay and the count 3.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.PurchaseGetCatalogRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmdPurchaseGetCatalog {

    /**
     * Gets either the parsed list or an error for each fetch. Both methods may be called on
     * whatever thread the helper delivers responses on.
     */
    public interface CmdGetCatalogListener {
        void onCatalogLoaded(List<BranelinSDKPaymentItemDetails> list);
        void onCatalogError(BranelinSDKError error);
    }

    public CmdPurchaseGetCatalog () {

    }

    /**
     * The request is sent even when catalogListener is null; the result is then dropped. Headers
     * come from HeaderManager at call time.
     */
    public void fetchPurchaseCatalog(final CmdGetCatalogListener catalogListener) {

        // The trailing 3 and the 5000 ms returned by getRetryDelay are handed to the retry helper with
        // each attempt.
        SDKRetrofitHelper.getInstance().enqueue(UrlManager.getServerApi().create(PurchaseGetCatalogRequest.class).getCatalog(HeaderManager.getInstance().getHeadersMap()),
                new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {

                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        // isSuccessful is Retrofit's check for an HTTP code from 200 to 299.
                        // Anything else takes the 10013 branch at the bottom.
                        if (response.isSuccessful()) {
                            // The HTTP call worked, but the server state in the body must also
                            // pass isSuccess. Otherwise the listener gets 10014
                            // "purchaseGetCatalogNetworkError".
                            if (SDKRetrofitHelper.isSuccess(response.body().getState())) {

                                if (catalogListener != null) {
                                    try {
                                        // getData must hold a JSON object string. A malformed
                                        // string or a missing "items" key makes the constructor or
                                        // getJSONArray throw, and the outer catch reports
                                        // "purchaseGetCatalogParseJsonError".
                                        JSONObject jsonObject = new JSONObject(response.body().getData());
                                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                                        // An "items" array of length 0 reports
                                        // "purchaseGetCatalogItemsIsNullError" instead of an empty
                                        // list.
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            // The inner try gives errors from a non-object element
                                            // or a BranelinSDKPaymentItemDetails constructor their
                                            // own description,
                                            // "purchaseGetCatalogParseItemsError". One bad element
                                            // fails the whole catalog.
                                            try {
                                                List<BranelinSDKPaymentItemDetails> allItemsDetailsList = new ArrayList<BranelinSDKPaymentItemDetails>();
                                                for (int i = 0; i < jsonArray.length(); i ++) {
                                                    JSONObject simpleJasonObject = jsonArray.getJSONObject(i);
                                                    BranelinSDKPaymentItemDetails branelinPaymentItemDetails = new BranelinSDKPaymentItemDetails(simpleJasonObject);
                                                    allItemsDetailsList.add(branelinPaymentItemDetails);
                                                }
                                                if (allItemsDetailsList.size() > 0) {
                                                    catalogListener.onCatalogLoaded(allItemsDetailsList);
                                                } else {
                                                    catalogListener.onCatalogError(BranelinSDKError.newBuilder(10014)
                                                            .description("purchaseGetCatalogResultListIsEmptyError")
                                                            .responseCode(response.code())
                                                            .responseBody(response.body() == null ? "" : response.body().toString())
                                                            .domain("SDKErrorDomainSDKServer").build());
                                                }
                                            } catch (Exception e) {
                                                catalogListener.onCatalogError(BranelinSDKError.newBuilder(10014)
                                                        .description("purchaseGetCatalogParseItemsError")
                                                        .responseCode(response.code())
                                                        .responseBody(response.body() == null ? "" : response.body().toString())
                                                        .domain("SDKErrorDomainSDKServer").build());
                                            }
                                        } else {
                                            catalogListener.onCatalogError(BranelinSDKError.newBuilder(10014)
                                                    .description("purchaseGetCatalogItemsIsNullError")
                                                    .responseCode(response.code())
                                                    .responseBody(response.body() == null ? "" : response.body().toString())
                                                    .domain("SDKErrorDomainSDKServer").build());
                                        }
                                    } catch (Exception e) {
                                        catalogListener.onCatalogError(BranelinSDKError.newBuilder(10014)
                                                .description("purchaseGetCatalogParseJsonError")
                                                .responseCode(response.code())
                                                .responseBody(response.body() != null ? response.body().toString() : "")
                                                .domain("SDKErrorDomainSDKServer").build());
                                    }
                                }
                            } else {

                                if (catalogListener != null) {
                                    catalogListener.onCatalogError(BranelinSDKError.newBuilder(10014)
                                            .description("purchaseGetCatalogNetworkError")
                                            .responseCode(response.code())
                                            .responseBody(response.body() != null ? response.body().toString() : "")
                                            .domain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {

                            if (catalogListener != null) {
                                // Non-2xx HTTP status gets code 10013 and keeps the status code
                                // and body text for diagnosis.
                                catalogListener.onCatalogError(BranelinSDKError.newBuilder(10013)
                                        .description("purchaseGetCatalogNetworkError")
                                        .responseCode(response.code())
                                        .responseBody(response.body() != null ? response.body().toString() : "")
                                        .domain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                        t.printStackTrace();

                        if (catalogListener != null) {

                            // Transport failures have no response, so only the Throwable is
                            // attached, as the cause, under code 10012.
                            catalogListener.onCatalogError(BranelinSDKError.newBuilder(10012)
                                    .description("purchaseGetCatalogNetworkError")
                                    .cause(t)
                                    .domain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    // Same 5000 ms for every attempt number i, with no backoff.
                    @Override
                    public long getRetryDelay(int i) {
                        return 5000L;
                    }

                    // Left empty, so intermediate retry failures reach no listener.
                    @Override
                    public void onRetryFailure(Call<SDKServerRespone> call, Throwable throwable, int i) {

                    }
                }, 3);
    }
}
