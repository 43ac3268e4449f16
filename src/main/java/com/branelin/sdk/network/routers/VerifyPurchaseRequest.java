/*
 * Declares the POST to purchase/verify relative to server_url; the caller supplies headers and the
 * already-serialised body text, answered as an SDKServerRespone.
 */
package com.branelin.sdk.network.routers;

import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The server's receipt-verify API.
 */
public interface VerifyPurchaseRequest {

    @POST("purchase/verify")
    Call<SDKServerRespone> verifyPurchase(@HeaderMap Map<String, String> headers, @Body String body);
}
