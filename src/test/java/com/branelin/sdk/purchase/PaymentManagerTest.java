/*
 * Robolectric tests of the payment manager singleton against the local SDK server and a fake Play
 * billing store. setUp clears the logged-in account and puts a newly constructed manager into the
 * singleton holder, so no test inherits listeners, polling state or a cached catalog. Tests log in
 * by device, fetch the catalog, start payments and pick an option in the method dialog, and
 * register update listeners that start polling. The private loopIntervalTime is read by reflection
 * to follow the poll schedule while the main looper is advanced by matching amounts of time.
 */
package com.branelin.sdk.purchase;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.billingclient.GooglePlayBilling;
import com.base.util.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.TestHelper.Answer;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentMethods;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdkserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.branelin.sdk.TestHelper.restoreSdkSettings;
import static com.branelin.sdk.TestHelper.setSdkSetting;
import static com.branelin.sdk.TestHelper.startServer;
import static com.branelin.sdk.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    /** Records what the payment callbacks heard. */
    static class Heard implements BranelinSDKPaymentCallback, BranelinSDKUnconsumedItemUpdatedCallback,
            BranelinSDKSubscriptionItemUpdatedCallback, RestoreSubscriptionListener {
        /**
         * Callbacks of every kind append here in arrival order, and await(n) returns the n-th
         * entry once at least n have arrived.
         */
        final List<Object> got = new ArrayList<>();

        public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) {
            got.add(error);
        }

        public void paymentProcessing(BranelinSDKPaymentInfo info) {
            got.add("processing");
        }

        public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> items) {
            got.add(items);
        }

        public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> items) {
            got.add(items);
        }

        public void restoreSuccess() {
            got.add("restored");
        }

        public void restoreFailed(BranelinSDKError error) {
            got.add(error);
        }

        Object await(final int count) throws Exception {
            waitUntil(() -> got.size() >= count);
            return got.get(count - 1);
        }
    }

    private SdkServer server;
    private Activity activity;
    private BranelinSDKPaymentManager pm;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BranelinSDKCore.getInstance().appInit(activity);
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration(), null);
        // The account is cleared by reflection so each test starts logged out, which
        // restoreBeforeLoginFailsWith10049 depends on.
        Field account = CommonLoginManager.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(CommonLoginManager.getInstance(), null);
        pm = freshPaymentManager();
    }

    @After
    public void tearDown() throws Exception {
        pm.destroy();
        restoreSdkSettings();
    }

    /**
     * Destroys the manager held in the InstanceHolder field, builds a new one through the private
     * constructor and stores it back, so getInstance callers and the test share the same fresh
     * object.
     */
    private static BranelinSDKPaymentManager freshPaymentManager() throws Exception {
        Field instance = Class.forName(BranelinSDKPaymentManager.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        ((BranelinSDKPaymentManager) instance.get(null)).destroy();
        Constructor<BranelinSDKPaymentManager> constructor = BranelinSDKPaymentManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BranelinSDKPaymentManager fresh = constructor.newInstance();
        instance.set(null, fresh);
        return fresh;
    }

    private void login() throws Exception {
        Answer<BranelinSDKLoginResult> login = new Answer<>();
        BranelinSDKLoginManager.getInstance().loginWithDevice(activity, new LoginWithDeviceRequest(true), login);
        login.await();
    }

    private void initAndLogin() throws Exception {
        pm.SDKPaymentInit(activity);
        login();
        Answer<List<BranelinSDKPaymentItemDetails>> catalog = new Answer<>();
        // A null filter asks for the whole catalog; waiting for it means later steps can rely on
        // the catalog already being loaded.
        pm.fetchPaymentItemDetails(null, catalog);
        catalog.await();
    }

    /**
     * Reads the private poll delay in milliseconds; the tests expect it to start at 1000 and grow
     * by 15000 after each poll.
     */
    private int interval() throws Exception {
        Field field = BranelinSDKPaymentManager.class.getDeclaredField("loopIntervalTime");
        field.setAccessible(true);
        return (int) field.get(pm);
    }

    private void awaitInterval(final int value) throws Exception {
        waitUntil(() -> interval() == value);
    }

    /** Starts a payment and picks the first method offered. */
    private void pay(String itemId, Heard heard) throws Exception {
        pay(itemId, heard, 0);
    }

    /**
     * Resets the dialog shadow, starts a payment for itemId, waits for the payment-method dialog
     * and clicks the option at index method.
     */
    private void pay(String itemId, Heard heard, int method) throws Exception {
        ShadowAlertDialog.reset();
        pm.startPayment(new BranelinSDKPaymentInfo(itemId, "cp-" + itemId, 0, "", "", "Hero", "s-1", "East", ""), heard);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(method);
    }

    @Test
    public void catalogIsFetchedAtLoginFilteredAndCached() throws Exception {
        initAndLogin();
        Answer<List<BranelinSDKPaymentItemDetails>> filtered = new Answer<>();
        // Unknown IDs are dropped from a filtered request, so asking for vip_month and
        // no_such_item returns only vip_month.
        pm.fetchPaymentItemDetails(new String[]{"vip_month", "no_such_item"}, filtered);
        List<BranelinSDKPaymentItemDetails> items = (List<BranelinSDKPaymentItemDetails>) filtered.await();
        assertEquals(1, items.size());
        assertEquals("vip_month", items.get(0).getItemID());

        // With the server stopped, the full catalog still comes back with three items from the
        // cache; the finally block restarts the server for the display-name lookup and later
        // tests.
        SdkServer.stop();
        try {
            Answer<List<BranelinSDKPaymentItemDetails>> cached = new Answer<>();
            pm.fetchPaymentItemDetails(null, cached);
            assertEquals(3, ((List<?>) cached.await()).size());
        } finally {
            server = startServer();
        }
        assertEquals("500 Gems", pm.getItemDisplayName("gem_500"));
    }

    @Test
    public void googlePaymentFailsUnpaidAndAPaidOneIsVerifiedAnnouncedOnceAndConsumed() throws Exception {
        initAndLogin();
        Heard updates = new Heard();
        pm.setUnconsumedItemUpdatedListener(null, updates);
        // Registering the listener starts polling; after the first poll the delay has grown from
        // 1000 to 16000.
        awaitInterval(16000);

        Heard unpaid = new Heard();
        pay("gem_100", unpaid);
        // The fake store does not complete this purchase, and the failure carries client code 2.
        assertEquals(2, ((BranelinSDKError) unpaid.await(1)).getClientCode());

        // payNextPurchase lets the next store purchase succeed, after which the delay drops back
        // to 1000 and one second of looper time runs the poll that announces gem_500.
        GooglePlayBilling.STORE.payNextPurchase();
        pay("gem_500", new Heard());
        awaitInterval(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<BranelinSDKPurchasedItem> announced = (List<BranelinSDKPurchasedItem>) updates.await(1);
        assertEquals("gem_500", announced.get(0).getItemID());
        // Two further polls, taking the delay to 16000 and then 31000, must not announce the same
        // order again.
        awaitInterval(16000);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        awaitInterval(31000);
        assertEquals("announced once", 1, updates.got.size());

        final String order = announced.get(0).getSdkOrderID();
        pm.consumePurchase(order);
        // Consuming clears the preference stored under the order id, which is awaited before
        // polling resumes.
        waitUntil(() -> PreferencesUtil.getString(activity, order).isEmpty());
        pm.setUnconsumedItemUpdatedListener(null, updates);
        // After re-registering, one more poll takes the delay to 46000 without announcing the
        // consumed order.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        awaitInterval(46000);
        assertEquals("a consumed order is not announced", 1, updates.got.size());
    }

    @Test
    public void eachChannelIsReachedForItsDistributor() throws Exception {
        // Each row holds a distributor, the dialog option to click, and the prefix expected on the
        // error message from that channel.
        Object[][] channels = {{"CHN_ANDROID", 0, "ALI_PAY"}, {"CHN_ANDROID", 1, "WECHAT_PAY"}, {"OPPO", 0, "OPPO_PAY"}, {"VIVO", 0, "VIVO_PAY"}};
        for (Object[] channel : channels) {
            setSdkSetting("distributor", channel[0]);
            // A fresh manager per row keeps the previous distributor's manager from being reused.
            pm = freshPaymentManager();
            initAndLogin();
            Heard heard = new Heard();
            pay("gem_100", heard, (Integer) channel[1]);
            BranelinSDKError error = (BranelinSDKError) heard.await(1);
            assertTrue(error.getClientMessage(), error.getClientMessage().startsWith((String) channel[2]));
        }
    }

    @Test
    public void disabledPaymentFailsWith10050() throws Exception {
        initAndLogin();
        pm.enableStartPayment(false);
        Heard heard = new Heard();
        pm.startPayment(new BranelinSDKPaymentInfo("gem_100", "cp", 0, "", "", "", "", "", ""), heard);
        // The error is read from got without waiting, so the disabled-payment failure must be
        // reported before startPayment returns.
        assertEquals(10050, ((BranelinSDKError) heard.got.get(0)).getClientCode());
    }

    @Test
    public void changedSubscriptionIsAnnounced() throws Exception {
        initAndLogin();
        Heard updates = new Heard();
        pm.setSubscriptionItemUpdatedListener(null, updates);
        awaitInterval(16000);
        GooglePlayBilling.STORE.payNextPurchase();
        pay("vip_month", new Heard());
        awaitInterval(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BranelinSDKSubscriptionItem bought = ((List<BranelinSDKSubscriptionItem>) updates.await(1)).get(0);
        assertEquals(1, bought.getState());

        // Once the server expires the subscription, the next poll reports the same order again
        // with state 0.
        server.expireSubscription(bought.getSdkOrderID());
        awaitInterval(16000);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        BranelinSDKSubscriptionItem changed = ((List<BranelinSDKSubscriptionItem>) updates.await(2)).get(0);
        assertEquals(bought.getSdkOrderID(), changed.getSdkOrderID());
        assertEquals(0, changed.getState());

        Heard restore = new Heard();
        pm.restoreSubscription(restore);
        assertEquals("restored", restore.await(1));
        // A successful restore puts the delay back to 1000.
        assertEquals(1000, interval());
    }

    @Test
    public void pollIntervalGrowsBy15sTo180sAndResets() throws Exception {
        initAndLogin();
        pm.setUnconsumedItemUpdatedListener(null, new Heard());
        // Waits for each delay and then advances the looper by that delay so the next poll runs:
        // 16000, 31000 and so on up to 166000.
        for (int expected = 16000; expected < 180000; expected += 15000) {
            awaitInterval(expected);
            ShadowLooper.idleMainLooper(expected, TimeUnit.MILLISECONDS);
        }
        // 166000 plus 15000 would be 181000, so the delay is capped at 180000 and stays there
        // after another full interval.
        awaitInterval(180000);
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(180000, interval());
        pm.resetLoopIntervalTime();
        assertEquals(1000, interval());
    }

    @Test
    public void restoreBeforeLoginFailsWith10049() throws Exception {
        pm.SDKPaymentInit(activity);
        Heard heard = new Heard();
        pm.restoreSubscription(heard);
        // Without a logged-in account the restore fails with 10049 before returning.
        assertEquals(10049, ((BranelinSDKError) heard.got.get(0)).getClientCode());
    }

    @Test
    public void purchasedAndUnconsumedItemsComeFromTheServer() throws Exception {
        login();
        pm.SDKPaymentInit(activity);
        String characterId = CommonLoginManager.getInstance().getAccount().getCharacterID();
        final String[] order = new String[1];
        // The order is created directly through the command rather than a payment, then marked
        // paid so the manager's fetches have one item to return.
        new CmdPurchaseGetPaymentMethods().requestPaymentMethods(new CmdPurchaseGetPaymentMethods.GetPaymentMethodsListener() {
            public void onSuccess(String gameOrderId, List<BranelinSDKPaymentMethods> methods) {
                order[0] = gameOrderId;
            }

            public void onError(BranelinSDKError error) {
            }
        }, null, "cp", "gem_100", 0, "", 0, "Hero", characterId, "s-1", "East", "");
        waitUntil(() -> order[0] != null);
        server.markPaid(order[0]);

        Answer<List<BranelinSDKPurchasedItem>> all = new Answer<>();
        pm.fetchAllPurchasedItems(null, all);
        assertEquals(order[0], ((List<BranelinSDKPurchasedItem>) all.await()).get(0).getSdkOrderID());
        Answer<List<BranelinSDKPurchasedItem>> unconsumed = new Answer<>();
        pm.fetchUnconsumedPurchasedItems(null, unconsumed);
        assertEquals(order[0], ((List<BranelinSDKPurchasedItem>) unconsumed.await()).get(0).getSdkOrderID());
    }
}
