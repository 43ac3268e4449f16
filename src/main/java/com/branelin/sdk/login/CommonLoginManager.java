/*
 * Signs a player in to the SDK server through a per-type provider, links extra provider accounts
 * to a signed-in account, and falls back to a relogin that uses the last stored account's relogin
 * token. A provider manager is looked up by account type and run; the provider account it yields
 * is turned into a JSON request, passed to WebUtil.encryptSHA256 and posted with the shared
 * headers. On success the parsed CommonAccount becomes the `account` field and is saved, its
 * session token becomes the "session-token" header, and finish listeners run. Each failure is
 * reported as a BranelinSDKError with a client code.
 */
package com.branelin.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount.AccountType;
import com.branelin.sdk.login.BaseAdditionLoginManager.AdditionLoginListener;
import com.branelin.sdk.login.BaseAdditionLoginManager.AdditionLogoutListener;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.google.GoogleLoginManager;
import com.branelin.sdk.login.oppoNet.OppoNetLoginManager;
import com.branelin.sdk.login.vivoNet.VivoNetLoginManager;
import com.branelin.sdk.network.UrlManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.LinkAccountRequest;
import com.branelin.sdk.network.routers.LoginAccountRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. It holds the provider map, the last logged-in account, the finish listeners and the
 * name of the preference file for the last login type.
 */
public class CommonLoginManager {

    /**
     * Holder idiom: the JVM builds the instance once, the first time getInstance touches
     * InstanceHolder, and class initialization makes that first build thread-safe.
     */
    private static class InstanceHolder {
        static CommonLoginManager instance = new CommonLoginManager();
    }

    /**
     * Field initializers run before this body, so loginProviders already exists here even though
     * it is declared further down.
     */
    private CommonLoginManager() {
        // Registers every provider class declared inside LoginProviders
        Class[] providers = LoginProviders.class.getDeclaredClasses();
        if (providers != null) {
            for (Class clazz : providers) {
                try {
                    // newInstance needs a no-argument constructor. A class that throws here, or is
                    // not a LoginProvider, is skipped silently by the empty catch.
                    LoginProvider provider = (LoginProvider) clazz.newInstance();
                    // Keyed by the type's name. Two providers with the same name would leave only
                    // the one registered later.
                    loginProviders.put(provider.getAccountType().getName(), provider);
                } catch (Exception e) {

                }
            }
        }
    }

    public static CommonLoginManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Returns null when no provider is registered for the type's name, and callers turn that into
     * error 10025. A null loginType throws here, because getName is called on it.
     */
    private BaseAdditionLoginManager findLoginManager(BaseAdditionAccount.AccountType loginType) {
        LoginProvider provider = loginProviders.get(loginType.getName());
        if (provider == null) {
            return null;
        }
        return provider.getLoginManager();
    }


    /**
     * Set by every successful server login, and also set to null when the server data cannot be
     * parsed. Binding does not change it; binding works on CommonAccountManager's stored current
     * account instead.
     */
    CommonAccount account = null;

    /**
     * Account-type name to provider; filled only by the constructor.
     */
    Map<String, LoginProvider> loginProviders = new HashMap<String, LoginProvider>();


    public CommonAccount getAccount() {
        return account;
    }


    /**
     * Exactly one of these methods is called for each login attempt that reaches a result.
     */
    public static interface LoginListener {

        /**
         * 登录取消的回调
         */
        void onLoginCancel();

        /**
         * 登录失败的回调
         * @param error 登录失败的错误信息
         */
        void onLoginFail(BranelinSDKError error);

        /**
         * 登录成功的回调
         */
        void onLoginSucceed(CommonAccount account);
    }


    /**
     * Result of bindAdditionAccount. Success also covers an account type that was already linked.
     */
    public static interface BindAccountListener {
        void onBindSucceed();

        void onBindFail(BranelinSDKError error);

        void onBindCancel();
    }

    /**
     * 第三方账号登录
     * @param loginType 登录类型
     */
    public void loginAdditionAccount(Activity context, final BaseAdditionAccount.AccountType loginType, boolean silent, final LoginListener listener) {
        // Runs the login as a LoginAdditionAccountTask and maps its TaskResult back to
        // LoginListener calls. A null listener still runs the task but drops the result without
        // logging it.
        BaseTask.runTask(LoginAdditionAccountTask.class, new LoginAdditionAccountInfo(context, loginType, silent), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> result) {
                if (listener == null) {
                    return;
                }

                // Only on this success branch is the account id added to the event, and only when
                // the account is not null.
                if (result.isSuccess()) {
                    final CommonAccount loggedInAccount = result.getData();
                    BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccountSucceed", new HashMap() {{
                        if(loggedInAccount != null)put("accountId", loggedInAccount.getAccountId());
                    }}, new BranelinSDKModuleInfo("sdk", "login"));

                    listener.onLoginSucceed(result.getData());
                } else {
                    BranelinSDKEvents.logSDKError("SDK_loginAdditionAccountFail", new HashMap(){{
                        put("error", result.getError());
                    }}, result.getError(), new BranelinSDKModuleInfo("sdk", "login"));

                    // Client code 2 is what LoginAdditionAccountTask uses for a cancel, so this
                    // turns the task failure back into onLoginCancel. Any other code, including a
                    // real error that happens to use 2, is reported as onLoginFail.
                    if (result.getError().getClientCode() == 2) {
                        listener.onLoginCancel();
                    } else {
                        listener.onLoginFail(result.getError());
                    }
                }
            }
        });
    }

    /**
     * Start data for LoginAdditionAccountTask. The context is held by BaseTaskStartInfo and is
     * cast back to Activity in onStart.
     */
    static class LoginAdditionAccountInfo extends BaseTaskStartInfo {

        AccountType accountType;
        boolean silentLogin;

        public LoginAdditionAccountInfo(Activity context, AccountType accountType, boolean silentLogin) {
            super(context);
            this.accountType = accountType;
            this.silentLogin = silentLogin;
        }

        public AccountType getAccountType() {
            return accountType;
        }

        public boolean isSilentLogin() {
            return silentLogin;
        }

    }

    /**
     * Adapts the LoginListener callbacks of doLoginAdditionAccount to the task's CallbackHelper. A
     * task result therefore carries only success or failure, with cancel carried as error code 2.
     */
    public static class LoginAdditionAccountTask extends SingleTask<CommonLoginManager.LoginAdditionAccountInfo, com.branelin.sdk.login.account.CommonAccount> {

        @Override
        protected void onStart(final LoginAdditionAccountInfo startInfo, final BaseTask<LoginAdditionAccountInfo, CommonAccount>.CallbackHelper callbackHelper) {
            CommonLoginManager.getInstance().doLoginAdditionAccount(
                    (Activity) startInfo.getContext(),
                    startInfo.getAccountType(),
                    startInfo.isSilentLogin(),
                    new LoginListener() {
                        @Override
                        public void onLoginSucceed(CommonAccount account) {
                            callbackHelper.succeed(account);
                        }

                        @Override
                        public void onLoginFail(BranelinSDKError error) {
                            callbackHelper.fail(error);
                        }

                        @Override
                        public void onLoginCancel() {
                            // The cancel is encoded as client code 2 so that the finish listener
                            // in loginAdditionAccount can tell it apart from other failures.
                            callbackHelper.fail(BranelinSDKError.newBuilder(2).setMessage("loginCancel").build());
                        }
                    }
            );
        }

        @Override
        public String getTaskName() {
            return "LoginAdditionAccountTask";
        }

    }

    /**
     * The silent flag does not pick between login and silentLogin here: login is always called,
     * and silent goes on to loginSdkServer as the create-account flag. For example,
     * loginWithDevice passes true, so the server request carries create_account 1.
     */
    private void doLoginAdditionAccount(final Activity activity, final AccountType accountType, boolean silent, final LoginListener listener) {
        BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccount", new HashMap() {{
            put("accountType", accountType == null ? "empty" : accountType.getName());
        }}, new BranelinSDKModuleInfo("sdk", "login"));

        // A null accountType throws inside findLoginManager, after the event above has logged
        // "empty".
        BaseAdditionLoginManager loginManager = CommonLoginManager.getInstance().findLoginManager(accountType);
        if (loginManager == null) {

            if (listener != null) {
                listener.onLoginFail(BranelinSDKError.newBuilder(10025).setMessage(
                        "BaseAdditionLoginManager not found for " + accountType
                ).build());
            }
            return;
        }
        loginManager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener() {
            @Override
            public void onSucceed(BaseAdditionAccount account) {

                if(account != null)LogUtil.e("testLog CmdLogin onSucceed:" + account.getId());
                // The provider account is passed where an SdkLoginInfo is expected, so its type,
                // id, auth method and auth params make up the request. Relogin on a 5005 server
                // code is enabled on this path.
                loginSdkServer(activity, account, silent, listener);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("testLog loginAdditionAccount onFail:" + error.toString());

                // A provider failure with client code 10012 does not reach the caller. It switches
                // to the relogin flow with no account id, so only the account type is checked
                // against the last account.
                if (error.getClientCode() == 10012) {
                    startRelogin(activity, accountType, listener);
                } else {
                    if (listener != null) {
                        listener.onLoginFail(error);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("testLog loginAdditionAccount onCancel");

                if (listener != null) {
                    listener.onLoginCancel();
                }
            }
        });
    }


    /**
     * Relogin started from a provider failure. With a null account id, the id-match check in
     * startReloginFlow is skipped.
     */
    private void startRelogin(Context context, AccountType reloginType, final LoginListener listener) {
        startReloginFlow(context, reloginType, null, listener);
    }

    /**
     * Rebuilds a login from the last stored account's relogin data and sends it through
     * doLoginSdkServer with startReLoginOnFail false, so a 5005 answer to this request ends as
     * LoginSDKCodeError instead of starting another relogin.
     */
    private void startReloginFlow(final Context context, final AccountType accountType, String accountId, final LoginListener listener) {
        LogUtil.e("testLogstartReloginFlow accountType：" + accountType + " accountId：" + accountId);
        BranelinSDKEvents.logSDKInfo("SDK_startReloginFlow", new HashMap() {{
            put("accounttype", accountType == null ? "empty" : accountType.getName());
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        // Wraps the caller's listener so that every outcome of the relogin, including the early
        // checks below, is logged before it is forwarded.
        LoginListener tempLoginListener = new LoginListener() {
            @Override
            public void onLoginSucceed(CommonAccount account) {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowSucceed", new HashMap() {{
                    put("sdkAccountid", account.getAccountId());
                }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) {
                    listener.onLoginSucceed(account);
                }
            }

            @Override
            public void onLoginFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_startReloginFlowFail", new HashMap() {{
                    put("error", error == null ? "empty" : error.toString());
                }}, error, new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) {
                    listener.onLoginFail(error);
                }
            }

            @Override
            public void onLoginCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowCancel", new BranelinSDKModuleInfo("sdk", "login"));
                if (listener != null) {
                    listener.onLoginCancel();
                }
            }
        };

        // The last account stored by CommonAccountManager supplies the relogin data. When there is
        // none, the flow fails with 10021.
        final CommonAccount lastAccount = CommonAccountManager
                .getInstance(context)
                .getLastAccount();
        if (lastAccount == null) {
            tempLoginListener.onLoginFail(
                    BranelinSDKError.newBuilder(10021).setMessage("reloginErrorLastAccountEmpty").build()
            );
            return;
        } else {
            LogUtil.d("testLoglastAccount:" + lastAccount.getDescription());
        }

        // The last account must be linked with the type being logged in. Otherwise the flow fails
        // with 10025, the same code as a missing provider.
        if (!lastAccount.isLinkedWith(accountType)) {


            tempLoginListener.onLoginFail(
                    BranelinSDKError.newBuilder(10025).setMessage("reloginErrorLastAccountTypeError").build()
            );
            return;
        } else if (!StringUtil.isBlank(accountId) && !lastAccount.matchesAccountId(accountId)) {
            tempLoginListener.onLoginFail(
                    BranelinSDKError.newBuilder(10020).setMessage("reloginErrorLastAccountIdError").build()
            );
            return;
        }

        // Every getter reads lastAccount.getReloginAccount() on each call, so the type and id sent
        // can differ from the accountType that started the flow.
        SdkLoginInfo sdkLoginInfo = new SdkLoginInfo() {
            @Override
            public AccountType getAccountType() {
                return lastAccount.getReloginAccount().getAccountType();
            }

            @Override
            public JSONObject getAuthParams() {
                JSONObject params = new JSONObject();
                try {
                    // A JSONException while adding the token is only printed, and the params are
                    // sent without relogin_token.
                    params.put("relogin_token", lastAccount.getReloginAccount().getReloginToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public String getId() {
                return lastAccount.getReloginAccount().getAccountId();
            }

            @Override
            public String getAuthMethod() {
                return "RELOGIN_AUTH";
            }
        };


        // createAccountOnNotExisted is false: a relogin never asks the server to create an
        // account.
        doLoginSdkServer(context, sdkLoginInfo, false, tempLoginListener, false);
    }


    /**
     * Links a provider account to the stored current account. There are four checks, in this
     * order: a provider is registered, the type is not already linked, someone is logged in, and
     * only then the provider login and the server link call run.
     */
    public void bindAdditionAccount(
            final Activity activity,
            final AccountType accountType,
            final BindAccountListener bindListener
    ) {
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccount", new HashMap() {{
            put("bindAccountType", accountType == null ? "empty" : accountType.getName());
        }}, new BranelinSDKModuleInfo("sdk", "login"));

        // Wrapping the listener lets every exit below be logged and null-checked in one place. The
        // fail branch calls error.toString(), so the error passed to it must not be null.
        final BindAccountListener listener = new BindAccountListener() {
            @Override
            public void onBindSucceed() {
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountSucceed", new HashMap() {{
                    put("bindAccountType", accountType == null ? "empty" : accountType.getName());
                }}, new BranelinSDKModuleInfo("sdk", "login"));
                if (bindListener != null) {
                    bindListener.onBindSucceed();
                }
            }

            @Override
            public void onBindFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_bindAdditionAccountFail", new HashMap() {{
                    put("error", error.toString());
                }}, error, new BranelinSDKModuleInfo("sdk", "login"));
                if (bindListener != null) {
                    bindListener.onBindFail(error);
                }
            }

            @Override
            public void onBindCancel() {
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountCancel", new BranelinSDKModuleInfo("sdk", "login"));
                if (bindListener != null) {
                    bindListener.onBindCancel();
                }
            }
        };

        // No provider for the type fails with 10025 before the current account is read.
        BaseAdditionLoginManager loginManager = getInstance().findLoginManager(accountType);
        if (loginManager == null) {

            listener.onBindFail(
                    BranelinSDKError.newBuilder(
                            10025
                    ).setMessage(
                            "BaseAdditionLoginManager not found for " + accountType
                    ).build()
            );
            return;
        }

        CommonAccount currentAccount = CommonAccountManager.getInstance(activity).getCurrentAccount();
        // An already linked type reports success and fires the finish listeners without calling
        // the provider or the server.
        if (currentAccount != null && currentAccount.isLinkedWith(accountType)) {
            listener.onBindSucceed();
            notifyLoginFinished();
            return;
        }


        // Checked after the linked test, since that test already needs a non-null account. A
        // missing login fails with 10021.
        if (currentAccount == null) {
            listener.onBindFail(
                    BranelinSDKError.newBuilder(
                            10021
                    ).setMessage(
                            "had not Login"
                    ).build()
            );
            return;
        }


        loginManager.login(activity, new AdditionLoginListener() {

            @Override
            public void onSucceed(BaseAdditionAccount account) {
                if(account != null)LogUtil.e("testLog bind onSucceed:" + account.getId());
                // A null provider account is passed on, and bindAccountAtServer reports it as
                // 10026.
                bindAccountAtServer(activity, account, listener);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                listener.onBindFail(error);
            }

            @Override
            public void onCancel() {
                listener.onBindCancel();
            }
        });
    }


    /**
     * Device login through the normal task path. silent is true, which becomes create_account 1 in
     * the server request.
     */
    public void loginWithDevice(Activity context, final LoginListener listener) {
        loginAdditionAccount(context, AccountType.DEVICE, true, listener);
    }


    /**
     * Sends the provider account to the server to be linked. On success it is added to the
     * stored current account, which bindAdditionAccount checked is there. Error 10026 is for a
     * null account, 10014 for a state the server refuses, 10013 for an HTTP error status, and
     * 10012 for a transport failure.
     */
    private void bindAccountAtServer(final Context context, final BaseAdditionAccount accountToBind, final BindAccountListener listener) {
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountAtSdkServer", new HashMap() {{
            if(accountToBind != null) {
                put("additonAccountType", accountToBind.getAccountType());
                put("additonAccountId", accountToBind.getId());
            }
        }}, new BranelinSDKModuleInfo("sdk", "login"));
        // The event above is logged before this check, with no fields when the account is null.
        if (accountToBind == null) {
            if (listener != null) {
                listener.onBindFail(
                        BranelinSDKError.newBuilder(
                                10026
                        ).setMessage(
                                "BindError AdditionAccountEmpty"
                        ).build()
                );
            }
            return;
        }


        // Request body:
        // {"linked_account":{"type","id","auth":{"method","params"}},"timestamp":seconds}. Each
        // put has its own try, so one JSONException leaves only that key out.
        JSONObject jsonRequestObject = new JSONObject();

        JSONObject link_account = new JSONObject();

        JSONObject sdk_auth = new JSONObject();

        try {
            sdk_auth.put("method", accountToBind.getAuthMethod());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sdk_auth.put("params", accountToBind.getAuthParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            link_account.put("type", accountToBind.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            link_account.put("id", accountToBind.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            link_account.put("auth", sdk_auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonRequestObject.put("linked_account", link_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Milliseconds divided by 1000 with long division truncates to whole seconds; for
            // example, 1700000123456 becomes 1700000123.
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000l);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called after the timestamp and every other field are in place, and before the body is
        // turned into a string.
        WebUtil.encryptSHA256(jsonRequestObject);

        // Asynchronous Retrofit call with the shared HeaderManager headers. Exactly one of
        // onResponse or onFailure runs.
        UrlManager.getInstance()
                .getRequest(LinkAccountRequest.class)
                .linkAccount(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString())
                .enqueue(new Callback<SDKServerRespone>() {
                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        LogUtil.e("testLogbindAccount onResponse 0");

                        // An HTTP success status still needs a success state from
                        // SDKRetrofitHelper.isSuccess before the link is recorded.
                        if (response.isSuccessful()) {
                            LogUtil.e("testLogbindAccount onResponse：" + response.body().toString());

                            if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                                // Adds the link to the stored current account and saves it.
                                CommonAccount current = CommonAccountManager.getInstance(context).getCurrentAccount();
                                current.addLinkedAccount(accountToBind);
                                CommonAccountManager.getInstance(context).saveAccount(current);

                                // The linked account's type and id are logged only after the local
                                // save.
                                BranelinSDKEvents.logSDKInfo("game_account_link_client", new HashMap() {{
                                    put("account_type", accountToBind.getAccountType().toString());

                                    put("game_account_id", accountToBind.getId());

                                }}, new BranelinSDKModuleInfo(
                                        "sdk",
                                        "login"));
                                if (listener != null) {
                                    listener.onBindSucceed();
                                }
                                // A successful link fires the same finish listeners as a login.
                                notifyLoginFinished();
                            } else {
                                if (listener != null) {
                                    // A missing state and an unsuccessful state both use 10014.
                                    // Only the second one carries the server's code and message.
                                    if (response.body().getState() == null) {
                                        listener.onBindFail(
                                                BranelinSDKError.newBuilder(
                                                        10014
                                                ).setMessage(
                                                        "BindError BindSDKStateEmpty"
                                                ).build()
                                        );
                                    } else {
                                        listener.onBindFail(
                                                BranelinSDKError.newBuilder(
                                                        10014
                                                ).setMessage(
                                                        "BindError BindSDKCodeError"
                                                ).setCode(
                                                        response.body().getState().getCode()
                                                ).setCodeMessage(
                                                        response.body().getState().getMessage()
                                                ).build()
                                        );
                                    }
                                }
                            }
                        } else {
                            if (listener != null) {
                                // The error body's text becomes the code message. If it can't be
                                // read, "loginHttpCodeError" is used instead, and the HTTP status
                                // goes in as the code.
                                String errorMassage = null;
                                try {
                                    errorMassage = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (errorMassage == null) {
                                    errorMassage = "loginHttpCodeError";
                                }
                                listener.onBindFail(
                                        BranelinSDKError.newBuilder(
                                                10013
                                        ).setMessage(
                                                "BindError BindHttpCodeError"
                                        ).setCode(
                                                response.code()
                                        ).setCodeMessage(
                                                errorMassage
                                        ).build()
                                );
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                        LogUtil.e("testLogloginAccount onFailure");
                        t.printStackTrace();
                        if (listener != null) {
                            listener.onBindFail(
                                    BranelinSDKError.newBuilder(
                                            10012
                                    ).setMessage(
                                            "BindError SDKLoginError"
                                    ).setThrowable(
                                            t
                                    ).build()
                            );
                        }
                    }
                });
    }


    /**
     * Entry point for provider logins, with relogin enabled on a 5005 server code.
     */
    private void loginSdkServer(
            final Context context,
            final SdkLoginInfo infoInput,
            final boolean createAccountOnNotExisted,
            final LoginListener listener
    ) {
        doLoginSdkServer(context, infoInput, createAccountOnNotExisted, listener, true);
    }


    /**
     * Shared by provider login and relogin. It checks the input, builds and posts the login
     * request, then stores the account or maps the failure to a client code.
     */
    private void doLoginSdkServer(
            final Context context,
            final SdkLoginInfo infoInput,
            final boolean createAccountOnNotExisted,
            final LoginListener listener,
            final boolean startReLoginOnFail
    ) {
        // A null input fails with 10020, the same code that startReloginFlow uses for an id
        // mismatch.
        if (infoInput == null) {
            if (listener != null) {
                listener.onLoginFail(BranelinSDKError.newBuilder(10020).setMessage("SdkLoginInfoEmpty").build());
            }
            return;
        }


        // The event reads getAccountType().getName() before the UNKNOWN check, so a null type
        // throws here instead of failing cleanly.
        BranelinSDKEvents.logSDKInfo("SDK_loginSdkServer", new HashMap() {{
            put("accountype", infoInput.getAccountType().getName());
            put("accountid", infoInput.getId());
        }}, new BranelinSDKModuleInfo("sdk", "login"));

        // An UNKNOWN type is refused with 10026 before any request is built.
        if (AccountType.UNKNOWN.equals(infoInput.getAccountType())) {

            if (listener != null) {
                listener.onLoginFail(BranelinSDKError.newBuilder(10026).setMessage("cannotLoginWithUnknowAccuntType").build());
            }
            return;
        }


        // Request body:
        // {"link_account":{"type","id","auth":{"method","params"}},"timestamp":seconds,"create_account":1
        // or 0}. The top-level key differs from the bind request's "linked_account".
        JSONObject jsonRequestObject = new JSONObject();


        JSONObject link_account = new JSONObject();


        JSONObject sdk_auth = new JSONObject();

        try {
            sdk_auth.put("method", infoInput.getAuthMethod());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sdk_auth.put("params", infoInput.getAuthParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            link_account.put("type", infoInput.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            link_account.put("id", infoInput.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            link_account.put("auth", sdk_auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonRequestObject.put("link_account", link_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonRequestObject.put("timestamp", System.currentTimeMillis() / 1000l);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The boolean is sent as 1 or 0, not as a JSON boolean.
            jsonRequestObject.put("create_account", createAccountOnNotExisted ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called after create_account, the last field, has been added.
        WebUtil.encryptSHA256(jsonRequestObject);

        LogUtil.e("testLogloginSdkAccount jsonRequestObject");

        UrlManager.getInstance()
                .getRequest(LoginAccountRequest.class)
                .loginAccount(HeaderManager.getInstance().getHeadersMap(), jsonRequestObject.toString())
                .enqueue(new Callback<SDKServerRespone>() {
                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        LogUtil.e("testLogloginAccount onResponse 0");

                        if (response.isSuccessful()) {
                            LogUtil.e("testLogloginAccount onResponse：" + response.body().toString());
                            // Success needs both an HTTP success status and a success state.
                            if (SDKRetrofitHelper.isSuccess(response.body().getState())) {
                                // The field is overwritten before the null check, so a parse
                                // failure (10015) leaves `account` null.
                                account = CommonAccount.parse(response.body().getData());
                                if (account == null) {
                                    listener.onLoginFail(BranelinSDKError.newBuilder(10015).setMessage("LoginSDKParseServiceInfoError").build());
                                } else {

                                    CommonAccountManager.getInstance(context).saveAccount(account);
                                    saveLastLoginType(context, infoInput.getAccountType());
                                    BranelinSDKEvents.logSDKInfo("game_account_login_client", new HashMap() {{
                                        put("account_type", infoInput.getAccountType().toString());
                                        put("game_account_id", infoInput.getId());
                                    }}, new BranelinSDKModuleInfo(
                                            "sdk",
                                            "login"));
                                    // Later requests built from HeaderManager carry this session
                                    // token.
                                    HeaderManager.getInstance().putHeader("session-token", account.getSessionToken());
                                    if (listener != null) {
                                        listener.onLoginSucceed(account);
                                    }
                                    // Runs after the caller's listener, so that listener sees the
                                    // new account first.
                                    notifyLoginFinished();
                                }
                            } else {
                                if (response.body().getState() == null) {
                                    if (listener != null) {
                                        listener.onLoginFail(BranelinSDKError.newBuilder(10014).setMessage("LoginSDKStateEmpty").build());
                                    }
                                } else {
                                    // server code 5005 starts the relogin flow
                                    if (startReLoginOnFail && response.body().getState().getCode() == 5005) {

                                        // Only a provider login (startReLoginOnFail true) with
                                        // server code 5005 takes this path, passing the input's
                                        // type and id so that the last account must match both.
                                        startReloginFlow(context, infoInput.getAccountType(), infoInput.getId(), new LoginListener() {
                                            @Override
                                            public void onLoginSucceed(CommonAccount account) {
                                                if (listener != null) {
                                                    listener.onLoginSucceed(account);
                                                }
                                            }

                                            @Override
                                            public void onLoginFail(BranelinSDKError error) {
                                                if (listener != null) {
                                                    listener.onLoginFail(error);
                                                }
                                            }

                                            @Override
                                            public void onLoginCancel() {
                                                if (listener != null) {
                                                    listener.onLoginCancel();
                                                }
                                            }
                                        });

                                    } else {
                                        // Any other unsuccessful state fails with 10014 and
                                        // carries the server's code and message.
                                        if (listener != null) {
                                            listener.onLoginFail(BranelinSDKError.newBuilder(10014).setMessage("LoginSDKCodeError").setCode(response.body().getState().getCode()).setCodeMessage(response.body().getState().getMessage()).build());
                                        }
                                    }
                                }
                            }
                        } else {
                            // A non-2xx HTTP status fails with 10013, using the error body's text
                            // or "loginHttpCodeError" when it can't be read.
                            if (listener != null) {
                                String errorMassage = null;
                                try {
                                    errorMassage = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (errorMassage == null) {
                                    errorMassage = "loginHttpCodeError";
                                }
                                listener.onLoginFail(BranelinSDKError.newBuilder(10013).setMessage("LoginHttpCodeError").setCode(response.code()).setCodeMessage(errorMassage).build());
                            }
                        }
                    }

                    // Transport failures map to 10012. Unlike 10012 from a provider, this one does
                    // not start a relogin.
                    @Override
                    public void onFailure(Call<SDKServerRespone> call, Throwable t) {
                        LogUtil.e("testLogloginAccount onFailure");
                        t.printStackTrace();
                        if (listener != null) {
                            listener.onLoginFail(BranelinSDKError.newBuilder(10012).setMessage("SDKLoginError").setThrowable(t).build());
                        }
                    }
                });
    }

    /**
     * Preference file and key holding the name of the last successfully logged-in account type.
     */
    final String prefsName = "PrefLastLoginType";
    final String lastLoginTypeKey = "lastLoginType";

    /**
     * Called only after a successful server login. Any Throwable, including one from a null type,
     * is swallowed, so a failed save never breaks the login.
     */
    private void saveLastLoginType(Context context, BaseAdditionAccount.AccountType accountType) {
        try {
            PreferencesUtil.putString(context, prefsName, lastLoginTypeKey, accountType.getName());
        } catch (Throwable t) {
            ;
        }
    }

    /**
     * Returns null when context is null, when nothing was saved, or when a blank value was saved;
     * otherwise returns whatever fromName gives for the saved name. Each call logs an event, with
     * "notFound" for null.
     */
    public BaseAdditionAccount.AccountType getLastLoginType(Context context) {
        BaseAdditionAccount.AccountType lastLoginType = null;
        if (context != null) {
            String accountTypeString = PreferencesUtil.getString(context, prefsName, lastLoginTypeKey, null);
            if (!StringUtil.isBlank(accountTypeString)) {
                lastLoginType = BaseAdditionAccount.AccountType.fromName(accountTypeString);
            }
        }

        // A raw Map, because BranelinSDKEvents.logSDKInfo takes one here.
        Map sdkExtData = new HashMap();
        if(lastLoginType != null){
            sdkExtData.put("lastAccountType", lastLoginType.getName());
        }else{
            sdkExtData.put("lastAccountType", "notFound");
        }
        BranelinSDKEvents.logSDKInfo("SDK_getLastLoginType", sdkExtData, new BranelinSDKModuleInfo("sdk", "login"));
        return lastLoginType;
    }

    /**
     * Plain ArrayList: duplicates are allowed, so a listener added twice is called twice, and
     * remove drops only the first match.
     */
    private List<OnLoginFinishedListener> loginFinishedListeners = new ArrayList<>();

    /**
     * Called after each successful login or bind, including a bind that was already linked, but
     * not after a failure or cancel.
     */
    public static interface OnLoginFinishedListener {
        void onLoginFinished();
    }

    /**
     * Runs on the calling thread over a copy of the list, so a listener may add or remove itself
     * during the loop.
     */
    private void notifyLoginFinished() {
        // The size check only returns early. The loop below walks a copy, so the live list can
        // change during a callback.
        int size = loginFinishedListeners.size();
        if (size <= 0) return;
        for (OnLoginFinishedListener loginFinishedListener : new ArrayList<>(loginFinishedListeners)) {
            loginFinishedListener.onLoginFinished();
        }
    }

    public void addOnLoginFinishedListener(OnLoginFinishedListener finishedListener) {
        loginFinishedListeners.add(finishedListener);
    }

    public void removeOnLoginFinishedListener(OnLoginFinishedListener finishedListener) {
        loginFinishedListeners.remove(finishedListener);
    }




    /**
     * Maps an account type to the manager that performs that provider's login.
     */
    static interface LoginProvider {
        AccountType getAccountType();

        BaseAdditionLoginManager getLoginManager();
    }

    /**
     * Every nested class here is found by reflection in the constructor, so adding a LoginProvider
     * class here registers it, as long as it has a no-argument constructor.
     */
    static class LoginProviders {
        static class VivoNetLoginProvider implements LoginProvider {

            public AccountType getAccountType() {
                return AccountType.VIVO_NET;
            }

            public BaseAdditionLoginManager getLoginManager() {
                return VivoNetLoginManager.getInstance();
            }
        }


        static class OppoNetLoginProvider implements LoginProvider {

            public AccountType getAccountType() {
                return AccountType.OPPO_NET;
            }

            public BaseAdditionLoginManager getLoginManager() {
                return OppoNetLoginManager.getInstance();
            }
        }

        static class GoogleLoginProvider implements LoginProvider {

            public AccountType getAccountType() {
                return AccountType.GOOGLE;
            }

            public BaseAdditionLoginManager getLoginManager() {
                return GoogleLoginManager.getInstance();
            }
        }

        static class DeviceLoginProvider implements LoginProvider {

            public AccountType getAccountType() {
                return AccountType.DEVICE;
            }

            /**
             * Unlike the other providers, this returns a new manager on each call, so each device
             * login uses a fresh DeviceLoginManager.
             */
            public BaseAdditionLoginManager getLoginManager() {
                return new DeviceLoginManager();
            }
        }
    }



    /**
     * Provider for device login. It needs no user interaction and always succeeds with the id from
     * Puid.getPuid.
     */
    static class DeviceLoginManager extends BaseAdditionLoginManager<DeviceAccount> {

        /**
         * login and silentLogin differ only in the logged isSilently value; both succeed at once
         * with the same device id.
         */
        @Override
        public void login(Activity activity, AdditionLoginListener<DeviceAccount> listener) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap() {{
                put("isSilently", false);
            }}, new BranelinSDKModuleInfo("sdk", "login"));

            if (listener != null) {
                listener.onSucceed(
                        new DeviceAccount(
                                Puid.getPuid(
                                        activity
                                )
                        )
                );
            }
        }

        @Override
        public void silentLogin(Activity activity, AdditionLoginListener<DeviceAccount> listener) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap() {{
                put("isSilently", true);
            }}, new BranelinSDKModuleInfo("sdk", "login"));

            if (listener != null) {
                listener.onSucceed(
                        new DeviceAccount(
                                Puid.getPuid(
                                        activity
                                )
                        )
                );
            }

        }

        /**
         * Nothing is cleared on logout; a non-null listener is always told that the logout
         * succeeded.
         */
        @Override
        public void logout(Activity activity, AdditionLogoutListener listener) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogout", new BranelinSDKModuleInfo("sdk", "login"));

            if (listener != null) {
                listener.onLogoutSucceed();
            }

        }
    }

    /**
     * Device provider account. Its id and token are both the device id, so the server request
     * carries it as "id".
     */
    static class DeviceAccount extends BaseAdditionAccount {
        String accountId = null;

        public DeviceAccount(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public AccountType getAccountType() {
            return AccountType.DEVICE;
        }

        /**
         * Returns the same string as getId and getAccountId.
         */
        @Override
        public Object getToken() {
            return this.getAccountId();
        }

        public String getAccountId() {
            return accountId;
        }

        /**
         * The device login sends an empty params object, so "params" becomes {} in the request's
         * auth block.
         */
        @Override
        public JSONObject getAuthParams() {
            return new JSONObject();
        }

        @Override
        public String getId() {
            return accountId;
        }
    }



}
