/*
 * Converts a role to JSON, appends it to the array stored under player_info_key, then posts it
 * with a timestamp and maps the server's answer to success or an error. Storing happens first and
 * does not wait for the server, so the role is kept even when the report fails.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.RoleLoadFinishMessage;
import com.branelin.sdk.network.UrlManager;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.ReportRoleInfoRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the role (appended to the "player_info_key" array that the customer-service page reads)
 * and reports it to the server. A transport or server failure fails the task.
 */
public class CmdReportRoleInfo extends BaseTask<BranelinSDKRoleInfo, RoleLoadFinishMessage> {

    static final String PLAYER_INFO_KEY = "player_info_key";

    @Override
    public String getTaskName() {
        return "CmdReportRoleInfo";
    }

    @Override
    protected void onStart(BranelinSDKRoleInfo info, final CallbackHelper callback) {
        // The same JSON object goes into storage and into the request body.
        JSONObject role = info.toJson();
        storeRole(info.getContext(), role);
        JSONObject request = new JSONObject();
        try {
            // The timestamp is in whole seconds: 12345678 ms becomes 12345.
            request.put("role", role).put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            // not thrown for these values
        }
        String body = request.toString();
        // The request interface comes from UrlManager and the shared headers from HeaderManager;
        // enqueue runs the call asynchronously, and only the callback below ends the task.
        UrlManager.getInstance().getRequest(ReportRoleInfoRequest.class)
                .reportRoleInfo(HeaderManager.getInstance().getHeadersMap(), body)
                .enqueue(new Callback<SDKServerRespone>() {
                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        // Success needs both an HTTP 2xx and a state that
                        // SDKRetrofitHelper.isSuccess accepts; a 2xx with a bad state still fails
                        // with 10014.
                        if (response.isSuccessful() && SDKRetrofitHelper.isSuccess(response.body().getState())) {
                            callback.succeed(new RoleLoadFinishMessage("roleReported"));
                        } else {
                            // Server failure: code 10014 carries the HTTP status and the body
                            // text, or an empty string when there is no body.
                            callback.fail(BranelinSDKError.newBuilder(10014).setMessage("reportRoleServerError")
                                    .setHttpCode(response.code())
                                    .setExtra(response.body() == null ? "" : response.body().toString())
                                    .setDomain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                        // Transport failure: code 10012 with the throwable as its cause; the HTTP
                        // code stays 0.
                        callback.fail(BranelinSDKError.newBuilder(10012).setMessage("reportRoleNetworkError").setCause(t)
                                .setDomain("SDKErrorDomainSDKServer").build());
                    }
                });
    }

    /**
     * A stored value that is not a JSON array is started again.
     */
    private static void storeRole(Context context, JSONObject role) {
        // Each report appends one entry, with no check for repeats.
        String stored = PreferencesUtil.getString(context, PLAYER_INFO_KEY);
        JSONArray roles;
        try {
            roles = StringUtil.isBlank(stored) ? new JSONArray() : new JSONArray(stored);
        } catch (JSONException e) {
            // Unparseable text is replaced by a new array, so earlier entries are lost.
            roles = new JSONArray();
        }
        // Example: stored text [{A}] becomes [{A},{B}] after role B is reported.
        roles.put(role);
        PreferencesUtil.putString(context, PLAYER_INFO_KEY, roles.toString());
    }
}
