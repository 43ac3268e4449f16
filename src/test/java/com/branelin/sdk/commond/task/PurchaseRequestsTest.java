/*
 * Robolectric tests that drive the purchase request commands against the local SDK server started
 * in setUp. Each test uses an account that setUp logs in by device, passes a Heard recorder as the
 * command's listener, and blocks on Heard.await for the n-th callback. Orders are created through
 * the payment-methods command and then marked paid on the server, which shapes what later
 * purchased-items and consume requests see. tearDown puts back the SDK settings and the server
 * signing secret that single tests change.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.base.network.HeaderManager;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.TestHelper.Answer;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdkserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.branelin.sdk.TestHelper.restoreSdkSettings;
import static com.branelin.sdk.TestHelper.setSdkSetting;
import static com.branelin.sdk.TestHelper.startServer;
import static com.branelin.sdk.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRequestsTest {

    /** Records what a request's listener answered. */
    static class Heard implements CmdPurchaseGetPaymentMethods.GetPaymentMethodsListener,
            CmdPurchaseGetPaymentParams.PaymentParamsListener, CmdGetPurchasedItems.CmdGetPurchasedItemsListener,
            CmdConsumePurchased.CmdConsumePurchasedListener, CmdPurchaseGetCatalog.CmdGetCatalogListener {
        /**
         * Every callback appends its value here in arrival order, so a command that answers twice,
         * such as onConsumableItems followed by onSubscriptionItems, fills indexes 0 and 1.
         */
        final List<Object> got = new ArrayList<>();
        /**
         * Set only by the payment-methods answer; newOrder returns it as the id of the order that
         * request created.
         */
        String gameOrderId;

        public void onSuccess(String gameOrderId, List<BranelinSDKPaymentMethods> methods) {
            this.gameOrderId = gameOrderId;
            got.add(methods);
        }

        public void onSuccess(BranelinSDKPaymentParams params) {
            got.add(params);
        }

        /**
         * The argument-free onSuccess is the consume answer, so a fixed marker string stands in
         * for it and tests can compare it with assertEquals.
         */
        public void onSuccess() {
            got.add("consumed");
        }

        public void onConsumableItems(List<BranelinSDKPurchasedItem> items) {
            got.add(items);
        }

        public void onSubscriptionItems(List<BranelinSDKSubscriptionItem> items) {
            got.add(items);
        }

        public void onCatalogLoaded(List<BranelinSDKPaymentItemDetails> list) {
            got.add(list);
        }

        public void onCatalogError(BranelinSDKError error) {
            got.add(error);
        }

        public void onError(BranelinSDKError error) {
            got.add(error);
        }

        /**
         * Waits through waitUntil until at least count answers have arrived and returns the
         * count-th one, so await(2) gives the second callback's value, not the latest.
         */
        Object await(final int count) throws Exception {
            waitUntil(() -> got.size() >= count);
            return got.get(count - 1);
        }
    }

    private SdkServer server;
    /**
     * Character of the device account logged in by setUp; order and purchased-items requests are
     * made for it.
     */
    private String characterId;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised before the device login, and login.await blocks until the login
        // answer so that getAccount has an account to read the character from.
        BranelinSDKCore.getInstance().appInit(activity);
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration(), null);
        Answer<BranelinSDKLoginResult> login = new Answer<>();
        BranelinSDKLoginManager.getInstance().loginWithDevice(activity, new LoginWithDeviceRequest(true), login);
        login.await();
        characterId = CommonLoginManager.getInstance().getAccount().getCharacterID();
    }

    @After
    public void tearDown() throws Exception {
        restoreSdkSettings();
        // purchasedItemsSplitKindsAndCheckTheSign replaces this secret to break the sign check, so
        // it is set back here for the tests that follow.
        server.signSecret = "YOUR_SIGN_SECRET";
    }

    /**
     * Creates a server order for itemId with price 0 and an empty currency, waits for the first
     * answer, and returns its game order id.
     */
    private String newOrder(String itemId) throws Exception {
        Heard heard = new Heard();
        new CmdPurchaseGetPaymentMethods().requestPaymentMethods(heard, null, "cp-1", itemId, 0, "", 0,
                "Hero", characterId, "s-1", "East", "extra");
        heard.await(1);
        return heard.gameOrderId;
    }

    @Test
    public void catalogLoadsAllItems() throws Exception {
        Heard heard = new Heard();
        new CmdPurchaseGetCatalog().fetchPurchaseCatalog(heard);
        List<BranelinSDKPaymentItemDetails> items = (List<BranelinSDKPaymentItemDetails>) heard.await(1);
        // The third catalog entry, VIP Month, is expected to carry type "1".
        assertEquals(3, items.size());
        assertEquals("1", items.get(2).getType());
        assertEquals("VIP Month", items.get(2).getDisplayName());
    }

    @Test
    public void paymentMethodsMakeAnOrderWithTheDistributorsMethods() throws Exception {
        Heard heard = new Heard();
        new CmdPurchaseGetPaymentMethods().requestPaymentMethods(heard, null, "cp-1", "gem_100", 99, "USD", 0,
                "Hero", characterId, "s-1", "East", "extra");
        List<BranelinSDKPaymentMethods> methods = (List<BranelinSDKPaymentMethods>) heard.await(1);
        assertTrue(heard.gameOrderId.startsWith("GO"));
        assertEquals(1, methods.size());
        assertEquals("GOOGLE_PLAY_STORE", methods.get(0).getType());
        assertEquals(99, methods.get(0).getPrice());
    }

    @Test
    public void paymentParamsTakeTheDistributorsType() throws Exception {
        String order = newOrder("gem_500");
        Heard generic = new Heard();
        // The default constructor yields plain payment params carrying the order id that was
        // passed in.
        new CmdPurchaseGetPaymentParams().requestPaymentParams(generic, order, "GOOGLE_PLAY_STORE", "449", "USD", "US");
        BranelinSDKPaymentParams params = (BranelinSDKPaymentParams) generic.await(1);
        assertFalse(params instanceof OppoPaymentParams);
        assertEquals(order, params.getGameOrderId());

        setSdkSetting("distributor", "OPPO");
        Heard oppo = new Heard();
        // With the distributor set to OPPO and passed to the constructor, the answer is an
        // OppoPaymentParams whose amount is 449, matching the "449" price string.
        new CmdPurchaseGetPaymentParams("OPPO").requestPaymentParams(oppo, order, "OPPO_PAY", "449", "USD", "CN");
        assertEquals(449, ((OppoPaymentParams) oppo.await(1)).getAmount());
    }

    @Test
    public void purchasedItemsSplitKindsAndCheckTheSign() throws Exception {
        String gem = newOrder("gem_100");
        String vip = newOrder("vip_month");
        // A third order stays unpaid, so the single consumable below shows unpaid orders are left
        // out.
        newOrder("gem_500");
        server.markPaid(gem);
        server.markPaid(vip);
        Heard heard = new Heard();
        new CmdGetPurchasedItems().getPurchasedItems(characterId, heard);
        List<BranelinSDKPurchasedItem> consumables = (List<BranelinSDKPurchasedItem>) heard.await(1);
        // Consumables arrive in the first callback and subscriptions in the second.
        List<BranelinSDKSubscriptionItem> subscriptions = (List<BranelinSDKSubscriptionItem>) heard.await(2);
        assertEquals(1, consumables.size());
        assertEquals(gem, consumables.get(0).getSdkOrderID());
        assertEquals(0, consumables.get(0).getConsumeState());
        assertEquals(vip, subscriptions.get(0).getSdkOrderID());
        assertEquals(1, subscriptions.get(0).getState());

        // With a different server secret the answer signatures no longer match, and the command
        // reports error 10012 with the sign-check message instead of items.
        server.signSecret = "another secret";
        Heard forged = new Heard();
        new CmdGetPurchasedItems().getPurchasedItems(characterId, forged);
        BranelinSDKError error = (BranelinSDKError) forged.await(1);
        assertEquals(10012, error.getClientCode());
        assertEquals("getPurchasedItemsCheckSignError", error.getClientMessage());
    }

    @Test
    public void consumeSucceedsForAPaidOrderAndRetriesOn1022() throws Exception {
        String paid = newOrder("gem_100");
        server.markPaid(paid);
        Heard heard = new Heard();
        new CmdConsumePurchased().consumePurchased(paid, heard);
        assertEquals("consumed", heard.await(1));

        String unpaid = newOrder("gem_500");
        Heard retried = new Heard();
        // The server answers 1022 for an order that is not yet paid, so the command must keep
        // retrying instead of calling the listener.
        new CmdConsumePurchased().consumePurchased(unpaid, retried);
        // Twenty rounds of idling and short sleeps give any queued answer the chance to arrive
        // before asserting that nothing was heard.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("1022 is not an answer", retried.got.isEmpty());
        server.markPaid(unpaid);
        // Advancing the main looper by 15 seconds runs the delayed retry, which now finds the
        // order paid.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals("consumed", retried.await(1));
    }

    @Test
    public void httpErrorGives10013AndRefusedStateGives10014() throws Exception {
        // A foreign game_id header makes the catalog request fail at HTTP level, reported as
        // 10013; the finally block restores "10001" even when the assertion fails.
        HeaderManager.getInstance().putHeader("game_id", "another-game");
        Heard forbidden = new Heard();
        try {
            new CmdPurchaseGetCatalog().fetchPurchaseCatalog(forbidden);
            assertEquals(10013, ((BranelinSDKError) forbidden.await(1)).getClientCode());
        } finally {
            HeaderManager.getInstance().putHeader("game_id", "10001");
        }
        Heard refused = new Heard();
        // An order id the server does not know gets an answer in a refused state, reported as
        // 10014.
        new CmdPurchaseGetPaymentParams().requestPaymentParams(refused, "GO-unknown", "GOOGLE_PLAY_STORE", "1", "USD", "US");
        assertEquals(10014, ((BranelinSDKError) refused.await(1)).getClientCode());
    }
}
