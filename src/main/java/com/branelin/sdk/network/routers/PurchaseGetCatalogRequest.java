/*
 * Declares a GET to purchase/catalog relative to server_url, with caller-supplied headers and no
 * body.
 */
package com.branelin.sdk.network.routers;

import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface PurchaseGetCatalogRequest {

    @GET("purchase/catalog")
    Call<SDKServerRespone> getCatalog(@HeaderMap Map<String, String> headers);
}
