/*
 * Robolectric tests of the login manager's automatic and direct logins, run against the SdkServer
 * started on the configured server port. Each test starts with every provider player signed out,
 * Play services reported unavailable and a freshly initialised SDK core. Tests answer through the
 * Answer recorder and then check the current stored account, its linked account types, the
 * session-token header and the remembered last login type. Linking finishes after the login
 * answers, so link checks poll with waitUntil, and changed SDK settings are restored after every
 * test.
 */
package com.branelin.authcore;

import android.app.Activity;
import android.content.Context;

import com.base.network.HeaderManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.FetchLinkedAccountResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionAccount.AccountType;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.signin.GoogleSignIn;
import com.nearme.game.sdk.GameCenterSDK;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import com.branelin.sdk.TestHelper.Answer;

import static com.branelin.sdk.TestHelper.restoreSdkSettings;
import static com.branelin.sdk.TestHelper.setSdkSetting;
import static com.branelin.sdk.TestHelper.startServer;
import static com.branelin.sdk.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity activity;
    private final BranelinSDKLoginManager login = BranelinSDKLoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        startServer();
        GoogleSignIn.PLAYER.signOut();
        GameCenterSDK.PLAYER.signOut();
        VivoUnionSDK.PLAYER.signOut();
        // Tests that need Play services switch it back on before logging in.
        GoogleApiAvailability.getInstance().setAvailable(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BranelinSDKCore.getInstance().appInit(activity);
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration(), null);
        // Runs the work that init posted to the main looper before any test body starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        restoreSdkSettings();
    }

    /**
     * Polls the main looper until the callback answers; the cast makes the test fail if the answer
     * was an error rather than a login result.
     */
    private BranelinSDKLoginResult autoLogin() throws Exception {
        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        login.autoLoginAndLink(activity, answer);
        return (BranelinSDKLoginResult) answer.await();
    }

    private CommonAccount current() {
        return CommonAccountManager.getInstance(activity).getCurrentAccount();
    }

    @Test
    public void autoLoginWithoutPlayServicesEndsInDeviceLoginWithSessionHeader() throws Exception {
        BranelinSDKLoginResult result = autoLogin();
        assertEquals(current().getAccountId(), result.getAccessToken().getAccountId());
        assertFalse(current().getSessionToken().isEmpty());
        // The same session token must also be set as the session-token header for later requests.
        assertEquals(current().getSessionToken(), HeaderManager.getInstance().getHeadersMap().get("session-token"));
        assertTrue(current().isLinkedWith(AccountType.DEVICE));
        assertEquals(BranelinSDKAccountType.Device, login.lastLoginType(activity));
    }

    @Test
    public void newGooglePlayerIsLinkedAfterDeviceLoginThenLogsInDirectlyAndRelogsIn() throws Exception {
        GoogleApiAvailability.getInstance().setAvailable(true);
        GoogleSignIn.PLAYER.signInPlayer("g-player-1", "g-token");
        String accountId = autoLogin().getAccessToken().getAccountId();
        // Linking ends after the login answer, so both the current and the last stored account are
        // polled until they show the link.
        waitUntil(() -> current().isLinkedWith(AccountType.GOOGLE));
        waitUntil(() -> CommonAccountManager.getInstance(activity).getLastAccount().isLinkedWith(AccountType.GOOGLE));

        Answer<FetchLinkedAccountResult> linked = new Answer<>();
        login.fetchCurrentLinkedAccount(activity, linked);
        BranelinSDKLinkedAccount accounts = ((FetchLinkedAccountResult) linked.await()).getLinkedAccount();
        assertEquals("g-player-1", accounts.getAccountWithType(BranelinSDKAccountType.Google).getId());

        // A second automatic login with the same signed-in player reaches the same account and is
        // now recorded as a direct provider login.
        assertEquals(accountId, autoLogin().getAccessToken().getAccountId());
        assertEquals(BranelinSDKAccountType.Google, login.lastLoginType(activity));

        // A failing provider relogs in with the stored account's relogin token.
        GoogleSignIn.PLAYER.failSignIn("network down");
        Answer<BranelinSDKLoginResult> relogin = new Answer<>();
        login.loginWithGooglePlayGame(activity, new LoginWithGooglePlayGameRequest(false), relogin);
        assertEquals(accountId, ((BranelinSDKLoginResult) relogin.await()).getAccessToken().getAccountId());
        // After this relogin the last login type reads Device, not Google.
        assertEquals(BranelinSDKAccountType.Device, login.lastLoginType(activity));
    }

    @Test
    public void directLoginsAndReloginOfAnUnlinkedAccount() throws Exception {
        Answer<BranelinSDKLoginResult> device = new Answer<>();
        login.loginWithDevice(activity, new LoginWithDeviceRequest(true), device);
        assertTrue(device.await() instanceof BranelinSDKLoginResult);
        assertTrue(current().isLinkedWith(AccountType.DEVICE));

        Answer<BranelinSDKLoginResult> notSignedIn = new Answer<>();
        login.loginWithGooglePlayGame(activity, new LoginWithGooglePlayGameRequest(true), notSignedIn);
        // No provider player is signed in here, so this request answers an error with client code
        // 2.
        assertEquals(2, ((BranelinSDKError) notSignedIn.await()).getClientCode());

        GoogleSignIn.PLAYER.failSignIn("network down");
        Answer<BranelinSDKLoginResult> relogin = new Answer<>();
        login.loginWithGooglePlayGame(activity, null, relogin);
        // With a null request and a failing provider, this account, which is only linked to a
        // device, cannot relogin and fails with client code 10025.
        assertEquals(10025, ((BranelinSDKError) relogin.await()).getClientCode());
    }

    @Test
    public void autoLoginChoosesLoginAndBindTypeByDistributor() throws Exception {
        // Each row holds the distributor setting, whether Play services is available, and the
        // provider type expected to be linked, or null when none of the three provider types may
        // be linked.
        Object[][] cases = {
                {"GOOGLE_PLAY", true, AccountType.GOOGLE},
                {"GOOGLE_PLAY", false, null},
                {"OPPO", false, AccountType.OPPO_NET},
                {"VIVO", true, AccountType.VIVO_NET},
                {"CHN_ANDROID", true, null},
        };
        int n = 0;
        for (Object[] c : cases) {
            n++;
            // Clears these three preference files so each case starts with no stored current or
            // last account and no last login type.
            for (String prefs : new String[]{"branelin_sdk_prefs", "PrefAccount", "PrefLastLoginType"}) {
                activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
            }
            setSdkSetting("distributor", c[0]);
            GoogleApiAvailability.getInstance().setAvailable((Boolean) c[1]);
            // Every provider has a player whose id is unique to the case, so only the distributor
            // and availability decide which link appears.
            GoogleSignIn.PLAYER.signInPlayer("g-" + n, "t");
            GameCenterSDK.PLAYER.signInPlayer("o-" + n, "t");
            VivoUnionSDK.PLAYER.signInPlayer("v-" + n, "t");

            autoLogin();
            final AccountType bound = (AccountType) c[2];
            String name = c[0] + " play=" + c[1];
            assertTrue(name, current().isLinkedWith(AccountType.DEVICE));
            if (bound != null) {
                waitUntil(() -> current().isLinkedWith(bound));
            } else {
                // A link that must not appear cannot be polled for, so the looper is idled for
                // about 300 ms to let any late link show up before the checks.
                for (int i = 0; i < 30; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(10);
                }
                for (AccountType other : new AccountType[]{AccountType.GOOGLE, AccountType.OPPO_NET, AccountType.VIVO_NET}) {
                    assertFalse(name, current().isLinkedWith(other));
                }
            }
        }
    }

    @Test
    public void autoLoginDisabledByConfigFails() throws Exception {
        setSdkSetting("disable_login", true);
        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        login.autoLoginAndLink(activity, answer);
        assertTrue(answer.await() instanceof BranelinSDKError);
    }

    @Test
    public void fetchLinkedAccountBeforeLoginFailsNotLogin() throws Exception {
        // Sets the manager's current account to null by reflection, so the fetch runs as though
        // nobody had logged in.
        Field currentField = CommonAccountManager.class.getDeclaredField("currentAccount");
        currentField.setAccessible(true);
        currentField.set(CommonAccountManager.getInstance(activity), null);
        Answer<FetchLinkedAccountResult> answer = new Answer<>();
        login.fetchCurrentLinkedAccount(activity, answer);
        BranelinSDKError error = (BranelinSDKError) answer.await();
        assertEquals(10021, error.getClientCode());
        assertEquals("notLogin", error.getClientMessage());
    }
}
