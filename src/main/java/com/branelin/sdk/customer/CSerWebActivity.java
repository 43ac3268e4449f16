/*
 * Shows a customer-service page in a WebView whose URL arrives in the "cser_url_key" intent extra,
 * and bridges the page and the SDK in both directions. Page scripts can call a CSerJSToAndroid
 * object registered as "customer", which is given this activity as its callback; sendSdkInfo
 * answers by passing a JSON of game, account, character and language data to the page's
 * sendSDKInfo function. File uploads run as a chain: onShowFileChooser stores the WebView
 * callback, a permission request leads to showFileChooser, the dialog starts the camera or
 * gallery, and onActivityResult answers the stored callback. filePathCallback and cameraImageUri
 * are the state shared along that chain.
 */
package com.branelin.sdk.customer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.base.id.Puid;
import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.mopub.common.util.Json;
import com.branelin.sdk.R;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服网页页面
 */
public class CSerWebActivity extends Activity implements CSerInternalCallback{
    private WebView webView;

    /**
     * Pending upload callback from the page; each path that ends a chooser calls onReceiveValue
     * once and then clears it, since the page's file input waits until it is answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * 拍照请求码
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * 从相册选取图片请求码
     */
    public static final int REQUEST_PICK_IMAGE = 2;

    /**
     * 拍摄照片，需要进行cameraImageUri的保存
     */
    private Uri cameraImageUri;

    /**
     * initViews must run before loadUrl because the WebView is looked up and configured there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branelin_activity_cser_webview);
        initViews();
        loadUrl();
    }

    private void initViews() {
        webView = findViewById(R.id.cus_ser_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network and ignore cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        // The bridge object is exposed to page scripts as window.customer and receives this
        // activity, which implements CSerInternalCallback.
        webView.addJavascriptInterface(new CSerJSToAndroid(CSerWebActivity.this), "customer");
        webView.setWebViewClient(new WebViewClient(){
            // The request-based overload is the one reported on newer Android versions, including
            // for subresources, and the int-based overload covers older ones; both only log.
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                LogUtil.e("CSerWebActivity----onReceivedError---" + webResourceError.toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("CSerWebActivity----onReceivedError---" + description);
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin for this prompt; retain=false means
                // the grant is not remembered afterwards.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true below tells WebView that this activity now owns the callback and
                // will answer it.
                CSerWebActivity.this.filePathCallback = filePathCallback;

                String[] perms = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                // The chooser dialog is opened only from onFinishPermissionAsk.
                PermissionFactory.create(CSerWebActivity.this, 0, perms)
                        .askPermission(CSerWebActivity.this,new IPermRequestCallBack() {
                    @Override
                    public void onFinishPermissionAsk() {
                        LogUtil.e("CSerWebActivity---权限已获取");
                        showFileChooser();
                    }
                });
                return true;
            }
        });

        ImageView cser_btn_close = findViewById(R.id.cus_ser_btn_close);
        cser_btn_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // 点击关闭按钮时结束当前页面
                finish();
            }
        });
    }

    private void loadUrl() {
        Intent intent = getIntent();
        String uri = intent.getStringExtra("cser_url_key");
        webView.loadUrl(uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        webView.destroy();
    }

    private void showFileChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling the dialog answers the page with null so its file input is not left waiting.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });

        builder.setTitle(ResourceUtil.getResourceString(this, "branelin_play_dialog_choose_file_title"));
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                // The item at index 0 of R.array.options starts the camera with an output URI
                // prepared in advance; any other index opens the gallery picker.
                if (position == 0) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The URI is kept in a field because the camera writes the photo there, and
                    // onFileChosen reads it back later.
                    cameraImageUri = createImageUri();
                    LogUtil.d("CSerWebActivity---fileUri="+cameraImageUri);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
            }
        });

        builder.show();
    }

    // 创建图片本地图片的Uri
    private Uri createImageUri() {
        Uri imageFileUri;
        // 添加拍摄照片处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageFileUri = Uri.fromFile(FileManager.getImageFile(this));
        } else {
            imageFileUri = FileProvider.getUriForFile(this, getPackageName() + ".CustomerProvider",FileManager.getImageFile(this));
        }

        return imageFileUri;
    }

    /**
     * 向网页发送SDK信息
     */
    @Override
    public void sendSdkInfo() {
        LogUtil.i("CSerWebActivity----notifyGetSDKInfo");
        // Starts from the game id, publisher and distributor read from config, then adds puid and,
        // when an account is logged in, its account id and access token.
        JSONObject sdkInfo = SDKConfigManager.getGameInfo(this);
        try {
            sdkInfo.put("puid", Puid.getPuid(this));
            CommonAccount commonAccount = CommonAccountManager.getInstance(this).getCurrentAccount();
            if(commonAccount != null){
                sdkInfo.put("account_id", commonAccount.getAccountId());
                sdkInfo.put("access_token", commonAccount.getAccessToken());
            }
            String playerInfoJson = PreferencesUtil.getString(this, "player_info_key");
            if (!StringUtil.isBlank(playerInfoJson)) {
                // The stored value is a JSON array of player entries and only the last one is
                // used, e.g. length 3 reads index 2; a missing field leaves its key out, since
                // JSONObject.put with null removes the mapping.
                JSONArray playerInfoArray = new JSONArray(playerInfoJson);
                int newsLength = playerInfoArray.length();
                if (newsLength >= 1) {
                    Map<String, String> playerInfoItem = Json.jsonStringToMap(playerInfoArray.get(newsLength - 1).toString());
                    sdkInfo.put("character_name", playerInfoItem.get("characterName"));
                    sdkInfo.put("character_id", playerInfoItem.get("characterID"));
                    sdkInfo.put("character_level", playerInfoItem.get("characterLevel"));
                    sdkInfo.put("server_name", playerInfoItem.get("serverName"));
                    sdkInfo.put("server_id", playerInfoItem.get("serverID"));
                }
            }

            // is_login is sent as the string "true" or "false", not a JSON boolean.
            sdkInfo.put("is_login", commonAccount!=null ? "true" : "false");
            sdkInfo.put("language",getLanguageTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.e("CSerWebActivity---SDKInfo---"+sdkInfo.toString());
        // The JSON text is inlined as the call argument, e.g. sendSDKInfo({"game_id":"..."}).
        String script = String.format("sendSDKInfo(%s)",sdkInfo.toString());
        // evaluateJavascript exists from KITKAT and hands the script's result to the callback,
        // which only logs it; older versions run the script through a javascript: URL and get no
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String jsReturnValue) {
                    logValue(jsReturnValue);
                }

                public void logValue(String jsReturnValue) {
                    LogUtil.d("CSerWebActivity---onReceiveValue:"+jsReturnValue);
                }
            });
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("CSerWebActivity---requestCode="+requestCode);
        // Any result other than OK, including backing out of the camera or gallery, answers the
        // page with null.
        if (resultCode != RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        } else {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                onFileChosen(true, null);
            } else if (requestCode == REQUEST_PICK_IMAGE) {
                // A gallery pick reads the chosen URI from the result intent; a missing intent or
                // URI is answered with null.
                final Uri uri = data == null ? null : data.getData();
                if(uri!=null){
                    onFileChosen(false,uri);
                }else{
                    LogUtil.e("CSerWebActivity---uri is null");
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
            }
        }

    }

    /**
     * For a photo the passed URI is ignored and the stored cameraImageUri is sent; with no pending
     * callback the result is only logged.
     */
    public void onFileChosen(boolean isTakePhoto, Uri fileUri) {
        if(isTakePhoto) {
            fileUri = cameraImageUri;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{fileUri});
            filePathCallback = null;
        } else {
            LogUtil.e("CSerWebActivity---callback is null");
        }
    }

    /**
     * Maps the default locale to a tag for the page: Chinese with country CN, TW or HK gives
     * "zh-CN", "zh-TW" or "zh-HK"; Chinese with any other country stays "zh"; every other language
     * becomes "en", e.g. fr-FR gives "en".
     */
    private String getLanguageTag() {
        Locale locale = Locale.getDefault();
        String locationLanguage = locale.getLanguage();
        String locationCountry = locale.getCountry();
        // Lowercasing lets the comparisons below match the upper-case country codes Locale
        // returns, e.g. "CN" becomes "cn".
        locationCountry = locationCountry.toLowerCase();
        String language = locationLanguage;
        if("zh".equals(locationLanguage)){
            if ("cn".equals(locationCountry)) {
                language = "zh-CN";
            } else if ("tw".equals(locationCountry)) {
                language = "zh-TW";
            } else if ("hk".equals(locationCountry)) {
                language = "zh-HK";
            }
        } else {
            language = "en";
        }
        return language;
    }
}
