/*
 * Declares the POST to purchase/payment_params relative to server_url; the caller supplies headers
 * and the already-serialised body text.
 */
package com.branelin.sdk.network.routers;

import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface PurchaseGetPaymentParamsRequest {

    @POST("purchase/payment_params")
    Call<SDKServerRespone> getPaymentParams(@HeaderMap Map<String, String> headers, @Body String body);
}
