/*
 * Robolectric tests for the customer-service web screen, which is opened with a URL extra and
 * driven through the shadow of its WebView. setUp starts the local server, clears the current
 * account so the page starts logged out, and grants camera and storage permissions. askSdkInfo
 * calls the page's JavaScript bridge the way the page would and parses the script the activity
 * sends back. The file chooser tests feed results into the shadow activity and check which URIs
 * reach the WebView callback.
 */
package com.branelin.sdk.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.R;
import com.branelin.sdk.TestHelper.Answer;
import com.branelin.sdk.login.account.CommonAccountManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.branelin.sdk.TestHelper.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CSerWebActivityTest {

    private CSerWebActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        startServer();
        // currentAccount is cleared by reflection so that the first SDK info request reports
        // is_login as "false".
        Field current = CommonAccountManager.class.getDeclaredField("currentAccount");
        current.setAccessible(true);
        current.set(CommonAccountManager.getInstance(RuntimeEnvironment.getApplication()), null);
        // With both permissions granted the chooser goes straight to its dialog;
        // chooserWaitsForThePermissionAnswer denies the camera to take the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CSerWebActivity.class)
                .putExtra("cser_url_key", "https://help.example.com/chat");
        activity = Robolectric.buildActivity(CSerWebActivity.class, intent).setup().get();
        web = shadowOf((WebView) activity.findViewById(R.id.cus_ser_web_view));
    }

    private JSONObject askSdkInfo() throws Exception {
        // The bridge is looked up under the JavaScript name "customer", the name the page uses.
        final CSerJSToAndroid bridge = (CSerJSToAndroid) web.getJavascriptInterface("customer");
        // notifyGetSDKInfo runs on its own thread as a page call would; after join, idling the
        // main looper lets the reply script queued on the main thread be evaluated.
        Thread page = new Thread(bridge::notifyGetSDKInfo);
        page.start();
        page.join();
        ShadowLooper.idleMainLooper();
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("sendSDKInfo("));
        // Strips the "sendSDKInfo(" prefix and the final ")", so "sendSDKInfo({...})" parses as
        // the JSON object inside.
        return new JSONObject(script.substring("sendSDKInfo(".length(), script.length() - 1));
    }

    @Test
    public void loadsTheUrlAndCloses() {
        assertEquals("https://help.example.com/chat", web.getLastLoadedUrl());
        activity.findViewById(R.id.cus_ser_btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageGetsSdkInfoWithLoginAndLastRole() throws Exception {
        JSONObject anonymous = askSdkInfo();
        assertEquals("10001", anonymous.getString("game_id"));
        // Flags and numbers are compared as strings, so the page receives "false" rather than a
        // JSON boolean.
        assertEquals("false", anonymous.getString("is_login"));
        assertTrue(anonymous.getString("puid").length() > 0);

        BranelinSDKCore core = BranelinSDKCore.getInstance();
        core.appInit(activity);
        core.SDKInit(activity, new BranelinSDKConfiguration(), null);
        Answer<BranelinSDKLoginResult> login = new Answer<>();
        BranelinSDKLoginManager.getInstance().loginWithDevice(activity, new LoginWithDeviceRequest(true), login);
        String accountId = ((BranelinSDKLoginResult) login.await()).getAccessToken().getAccountId();
        core.onRoleLoaded(new BranelinSDKRoleInfo(activity, "Old", "c-1", 1, "East", "s-1"));
        // Two roles are loaded in a row and the info must reflect the later one, Hero at level 30
        // on server s-2.
        core.onRoleLoaded(new BranelinSDKRoleInfo(activity, "Hero", "c-2", 30, "West", "s-2"));
        ShadowLooper.idleMainLooper();

        JSONObject info = askSdkInfo();
        assertEquals("true", info.getString("is_login"));
        assertEquals(accountId, info.getString("account_id"));
        assertEquals("Hero", info.getString("character_name"));
        assertEquals("30", info.getString("character_level"));
        assertEquals("s-2", info.getString("server_id"));
    }

    @Test
    public void fileChooserHandsThePickedImageTheCameraFileOrNull() throws Exception {
        final List<Uri[]> chosen = new ArrayList<>();
        // Each chooser result is appended, so chosen index 0, 1 and 2 hold the answers of the
        // first, second and third choice in order.
        ValueCallback<Uri[]> callback = value -> chosen.add(value);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Dialog item 1 opens a gallery pick, and the picked URI is passed back as a one-element
        // array.
        choose(callback, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));

        choose(callback, 1);
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick hands null to the callback instead of an empty array.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));

        // Dialog item 0 opens the camera, writing to a content URI from the package's
        // CustomerProvider that points at FileManager's image file.
        choose(callback, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".CustomerProvider", output.getAuthority());
        assertTrue(output.getPath().endsWith(FileManager.getImageFile(activity).getName()));
        // The camera result carries no data, so the callback receives the output URI given to the
        // camera.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, chosen.get(2));
    }

    @Test
    public void chooserWaitsForThePermissionAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ShadowAlertDialog.reset();
        web.getWebChromeClient().onShowFileChooser(null, value -> { }, null);
        ShadowLooper.idleMainLooper();
        // With the camera denied, no dialog appears until the system permission request started
        // below gets an answer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());

        activity.getFragmentManager().findFragmentByTag("branelin_permission_ask")
                .onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private void choose(ValueCallback<Uri[]> callback, int option) {
        // Resetting first makes getLatestAlertDialog return the dialog opened by this call, whose
        // item at index option is then clicked.
        ShadowAlertDialog.reset();
        web.getWebChromeClient().onShowFileChooser(null, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }
}
