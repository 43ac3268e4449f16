package com.branelin.sdk.network;

import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Retrofit for the SDK's server, at server_url from sdkinfo.res. The settings are read with the
 * context that appInit holds, so appInit runs before the first request. Answers are delivered on
 * the main thread.
 */
public class UrlManager {

    private static class InstanceHolder {
        static UrlManager instance = new UrlManager();
    }

    public static UrlManager getInstance() {
        return InstanceHolder.instance;
    }

    private static Retrofit retrofit;

    private UrlManager() {
    }

    public static synchronized Retrofit getServerApi() {
        // Built once, under the class lock. The first server_url read is kept for the life of the
        // process.
        if (retrofit == null) {
            String url = SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_SERVER_URL, BranelinSDKEvents.getContextHolder());
            // baseUrl throws for a null or malformed url. It must end in "/" for relative paths
            // such as "account/login".
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(new SDKServerRespone.ConverterFactory())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Every callback, including the results of retried calls, runs on the
                            // main thread.
                            ThreadUtil.runOnMainThread(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    public <T> T getRequest(Class<T> requestClass) {
        return getServerApi().create(requestClass);
    }
}
