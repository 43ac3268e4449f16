/*
 * Runs in-app purchasing for the SDK. It caches the server's catalog of payment items, caches
 * purchased and subscription items fetched from the server, and starts a payment through the
 * channel the user picks. It also polls the server for new unconsumed items and for changed
 * subscriptions. Catalog and purchase fetches each have a 30-second throttle window; inside it,
 * callers get the cached data, posted to the main thread. Polling uses a Handler whose delay grows
 * by 15 s after each successful round, up to 180 s, and drops back to 1 s when a channel or
 * restore reports success. SDKPaymentInit must run first, because it sets the context and creates
 * the Handler that later calls use.
 */
package com.branelin.sdk.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdConsumePurchased;
import com.branelin.sdk.commond.task.CmdGetPurchasedItems;
import com.branelin.sdk.commond.task.CmdPurchaseGetCatalog;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.purchase.ali.AliPayManager;
import com.branelin.sdk.purchase.ali.AliPayResultAdapter;
import com.branelin.sdk.purchase.func.PaymentListManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.google.GooglePayManager;
import com.branelin.sdk.purchase.google.GooglePayResultAdapter;
import com.branelin.sdk.purchase.oppo.OppoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.purchase.vivo.VivoPayResultAdapter;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;
import com.branelin.sdk.purchase.wechat.WeChatPayResultAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide singleton holding all purchase state. Its fields are touched by public calls, by
 * command listeners and by the poll Handler, so a change to one cache can affect what several
 * methods return.
 */
public class BranelinSDKPaymentManager implements IPublic {
    /**
     * Gate read only by startPayment and set by enableStartPayment. It starts true, so payments
     * are allowed until a caller turns them off.
     */
    private boolean enable;
    /**
     * Throttle window in milliseconds, shared by the four fetch timestamps. Example: a second
     * purchased-items fetch 10,000 ms after the first gets the cached list instead of a server
     * call.
     */
    private static final int INTERVAL = 30 * 1000;
    private Context context;
    /**
     * Set true when either update listener is registered. resetLoopIntervalTime restarts the poll
     * only when this is true.
     */
    private boolean isClient;

    /**
     * Catalog keyed by item ID. It stays null until the first catalog load succeeds and is then
     * replaced as a whole on each load; startPayment, getItemDisplayName and paymentItemFilter
     * read it without a null check.
     */
    private Map<String, BranelinSDKPaymentItemDetails> listCachedPaymentItem;

    /**
     * Time of the last fetchPaymentItemDetails call, including calls served from cache. It starts
     * at 0, so the first diff is the whole epoch time and always exceeds INTERVAL.
     */
    private long lastFetchPaymentItemDetailsTime;

    /**
     * Same throttle timestamp as above, for fetchUnconsumedPurchasedItems. It is checked
     * separately from the one fetchAllPurchasedItems keeps.
     */
    private long lastFetchUnconsumedPurchasedItemsTime;
    private long lastFetchAllPurchasedItemsTime;
    private long lastFetchAllSubscriptionItemsTime;

    /**
     * Set when polling was requested before login. The login listener starts the first poll and
     * clears the flag.
     */
    private boolean waitingLoop;
    /**
     * Makes SDKPaymentInit do its one-time setup only once per process; destroy does not clear it.
     */
    private boolean hasInit;
    /**
     * Character shared by both update listeners. getPurchasedItemsFromServer falls back to it when
     * given a blank ID, which is how every poll round picks its character.
     */
    private String characterID;
    /**
     * Created in SDKPaymentInit and null before that call. The same Handler carries both the poll
     * messages and the delayed restarts.
     */
    private LoopHandler looper;
    private BranelinSDKUnconsumedItemUpdatedCallback updatedCallback;
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemUpdatedCallback;

    /**
     * Last consumable list from the server, kept as the same list reference. The cached path of
     * fetchAllPurchasedItems returns it; it is null until a load completes.
     */
    private List<BranelinSDKPurchasedItem> listCachedPurchasedItems;
    /**
     * Unconsumed items keyed by SDK order ID. unconsumedPurchasedItemsFilter replaces its
     * contents, the poll adds to it, and it is emptied when the unconsumed listener is set.
     */
    private Map<String, BranelinSDKPurchasedItem> listCachedUnconsumedPurchasedItems;
    /**
     * Last subscription list from the server. The cached path of
     * fetchAllPurchasedSubscriptionItems returns it; it is null until a load completes.
     */
    private List<BranelinSDKSubscriptionItem> listCachedSubscriptionItems;
    /**
     * Subscription snapshot keyed by SDK order ID. The poll compares each server item against it
     * to decide what to report, and it is emptied when the subscription listener is set.
     */
    private Map<String, BranelinSDKSubscriptionItem> listCachedSubscriptionPurchasedItems;

    /**
     * Delay in milliseconds before the next poll. It stays between 1000 and 180000 because
     * updateLoopIntervalTime clamps it and resets set it back to 1000.
     */
    private int loopIntervalTime = 1000;
    /**
     * Once true, checkLoopStatus returns at once, so only the first listener registration sets
     * polling up.
     */
    private boolean isCheckLoopStatus;

    /**
     * The two keyed maps are created here because the listener setters clear them. The list caches
     * and the catalog stay null until the server answers.
     */
    private BranelinSDKPaymentManager() {
        this.enable = true;
        listCachedUnconsumedPurchasedItems = new HashMap<>();
        listCachedSubscriptionPurchasedItems = new HashMap<>();
    }

    /**
     * Holder idiom: the instance is built when InstanceHolder is first touched, which happens on
     * the first getInstance call.
     */
    private static class InstanceHolder {
        /**
         * The instance keeps a Context in a static chain; the annotation silences the lint warning
         * for that.
         */
        @SuppressLint("StaticFieldLeak")
        static BranelinSDKPaymentManager instance = new BranelinSDKPaymentManager();
    }

    public static BranelinSDKPaymentManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * One-time setup: it creates the poll Handler, loads the catalog when already logged in, hooks
     * login completion and prepares the payment-list UI. Later calls only swap in the new context.
     */
    public void SDKPaymentInit(Context context) {
        // Assigned before the hasInit check, so each call replaces the Context used by payments,
        // preferences and channel setup.
        this.context = context;
        if (hasInit) {
            return;
        }
        hasInit = true;
        // Handler's no-argument constructor binds to the calling thread's Looper, so this method
        // must run on a thread that has one, normally the main thread.
        looper = new LoopHandler(this);
        // If the user is not logged in, the catalog is fetched later by the login listener, which
        // checks for an empty catalog.
        if(isLoggedIn())
            getPaymentItemFromServer(null, null);
        // Registered only once, because of hasInit. The listener removes itself after its first
        // run.
        CommonLoginManager.getInstance().addOnLoginFinishedListener(loginFinishedListener);
        PaymentListManager.getInstance().initPaymentList(context);
        BranelinSDKEvents.logSDKInfo("SDK_paymentInit", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Only logs when the two listeners are given different characters. The later call still
     * overwrites characterID, so the last registration wins.
     */
    private void checkCharacterID(String characterID){
        if(this.characterID != null && !this.characterID.equals(characterID))
            LogUtil.e("characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
    }

    /**
     * Registers the client's unconsumed-item listener and starts polling. Clearing the cache makes
     * the next poll treat every unconsumed server item as new, so the listener hears about
     * existing items too, except those with a pending consume marker in preferences.
     */
    public void setUnconsumedItemUpdatedListener(final String characterID, BranelinSDKUnconsumedItemUpdatedCallback updatedCallback) {
        checkCharacterID(characterID);
        this.characterID = characterID;
        isClient = true;
        this.updatedCallback = updatedCallback;
        listCachedUnconsumedPurchasedItems.clear();
        // Has an effect only on the first listener registration of either kind; later calls keep
        // the running poll and its current delay.
        checkLoopStatus();
        // The double-brace HashMap is an anonymous subclass whose initializer fills the event
        // parameters.
        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener", new HashMap() {
            {
                put("characterID", characterID);
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Registers the subscription listener and starts polling. Clearing the snapshot makes the next
     * poll report every subscription the server returns as an update.
     */
    public void setSubscriptionItemUpdatedListener(final String characterID, BranelinSDKSubscriptionItemUpdatedCallback subscriptionItemUpdatedCallback) {
        checkCharacterID(characterID);
        this.characterID = characterID;
        isClient = true;
        this.subscriptionItemUpdatedCallback = subscriptionItemUpdatedCallback;
        listCachedSubscriptionPurchasedItems.clear();
        checkLoopStatus();
        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener", new HashMap() {
            {
                put("characterID", characterID);
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Restores subscriptions through the Google Play channel. The not-logged-in check returns
     * early only when a listener is present; with a null listener, the restore call is still made.
     */
    public void restoreSubscription(final RestoreSubscriptionListener restoreListener) {
        if (!isLoggedIn() && restoreListener != null){
            restoreListener.restoreFailed(BranelinSDKError.newBuilder(10049).reason("SDKIsNotLoggedIn").domain("SDKErrorDomainSDKClient").build());
            return;
        }
        // On success, the poll delay is reset so that changed subscription states reach the
        // subscription listener within about a second.
        GooglePayManager.getInstance().restoreSubs(context, new GooglePayManager.OnRestoreSubsResultListener() {
            @Override
            public void onRestoreSuccess() {
                if (restoreListener != null)
                    restoreListener.restoreSuccess();
                LogUtil.d("订阅恢复成功---重置轮询时间");
                resetLoopIntervalTime();
            }
            @Override
            public void onRestoreFailed(BranelinSDKError error) {
                if (restoreListener != null)
                    restoreListener.restoreFailed(error);
            }
        });
    }

    /**
     * Returns catalog items for itemIDs, or the whole catalog when itemIDs is null. The timestamp
     * is updated on every call, cache hits included. Example: calls at 0 s, 20 s and 40 s fetch
     * from the server only once, because each diff is 20,000 ms.
     */
    public void fetchPaymentItemDetails(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        long current = System.currentTimeMillis();
        long diff = current - lastFetchPaymentItemDetailsTime;
        lastFetchPaymentItemDetailsTime = current;
        // Unlike the purchase fetches, this uses >=, so a gap of exactly 30,000 ms refetches. A
        // null catalog always forces a server load, whatever the timing.
        if (diff >= INTERVAL || listCachedPaymentItem == null) {
            getPaymentItemFromServer(itemIDs, callback);
        } else {
            // Cache hit: the filtered result is built on the main thread when the Runnable runs,
            // not when this method is called.
            if (callback != null)
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(paymentItemFilter(itemIDs));
                    }
                });
            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled", new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Returns unconsumed purchases, meaning items with consume state 0. When not logged in, it
     * returns without calling the listener. On its server path it goes through
     * fetchAllPurchasedItems, whose own 30-second window can still return the cached purchase
     * list.
     */
    public void fetchUnconsumedPurchasedItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        if(!isLoggedIn())
            return;
        long current = System.currentTimeMillis();
        long diff = current - lastFetchUnconsumedPurchasedItemsTime;
        lastFetchUnconsumedPurchasedItemsTime = current;
        if (diff > INTERVAL) {
            fetchAllPurchasedItems(characterID, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> data) {
                    if (listener != null) {
                        // The unconsumed cache is rebuilt here only when a listener was given. The
                        // listener then receives a fresh copy of the map's values, in no defined
                        // order.
                        unconsumedPurchasedItemsFilter(data);
                        listener.success(new ArrayList<>(listCachedUnconsumedPurchasedItems.values()));
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                    if (listener != null)
                        listener.failure(error);
                }
            });
        } else {
            // Cache hit: the map's values are copied into a new list, so the caller cannot change
            // the cache through it.
            if (listener != null)
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(new ArrayList<>(listCachedUnconsumedPurchasedItems.values()));
                    }
                });
            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemsReturnCache", new HashMap() {
                {
                    put("characterID",characterID);
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Returns every consumable purchase for a character; a blank characterID falls back to the
     * logged-in account's character. When not logged in, it returns silently.
     */
    public void fetchAllPurchasedItems(String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        if(!isLoggedIn())
            return;
        // Not null here, because isLoggedIn just checked for an account.
        CommonAccount account = CommonLoginManager.getInstance().getAccount();
        long current = System.currentTimeMillis();
        long diff = current - lastFetchAllPurchasedItemsTime;
        lastFetchAllPurchasedItemsTime = current;
        if (diff > INTERVAL) {
            // The subscription callback is null, but the command still refreshes the subscription
            // cache as a side effect.
            getPurchasedItemsFromServer(StringUtil.isBlank(characterID) ? account.getCharacterID() : characterID, callback,null);
        } else {
            LogUtil.d("Pull purchased items from the cache");
            if (callback != null)
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // This can deliver null if no server load has completed yet, for example
                        // when a second call comes within 30 s of a first call whose request is
                        // still in flight.
                        callback.success(listCachedPurchasedItems);
                    }
                });
            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache", new HashMap() {
                {
                    put("characterID",characterID);
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Subscription counterpart of fetchAllPurchasedItems. It has its own timestamp, so both lists
     * can each be fetched from the server once within the same 30 s.
     */
    public void fetchAllPurchasedSubscriptionItems(String characterID, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callback) {
        if(!isLoggedIn())
            return;
        CommonAccount account = CommonLoginManager.getInstance().getAccount();
        long current = System.currentTimeMillis();
        long diff = current - lastFetchAllSubscriptionItemsTime;
        lastFetchAllSubscriptionItemsTime = current;
        if (diff > INTERVAL) {
            // The purchased callback is null here, so only subscriptions are delivered. Server
            // errors reach no caller on this path, because getPurchasedItemsFromServer reports
            // errors only to the purchased callback.
            getPurchasedItemsFromServer(StringUtil.isBlank(characterID) ? account.getCharacterID() : characterID, null,callback);
        } else {
            LogUtil.d("Pull subscription items from the cache");
            if (callback != null)
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // As on the consumable side, this is null until the first subscription
                        // load completes.
                        callback.success(listCachedSubscriptionItems);
                    }
                });
            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache", new HashMap() {
                {
                    put("characterID",characterID);
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    /**
     * Asks the server to consume an order. Not logged in means a silent return.
     */
    public void consumePurchase(final String orderID) {
        if(!isLoggedIn())
            return;
        // Stores the order ID under its own key as a pending-consume marker. While the marker
        // exists, the poll leaves that item out of the items it hands to the unconsumed listener.
        PreferencesUtil.putString(context, orderID, orderID);
        CmdConsumePurchased cmdConsumePurchased = new CmdConsumePurchased();
        cmdConsumePurchased.consumePurchased(orderID, new CmdConsumePurchased.CmdConsumePurchasedListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap() {
                    {
                        put("sdkOrderId", orderID);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("SDK consumed success");
                // The marker is removed only on success; after onError it stays, so the poll keeps
                // leaving that order out.
                PreferencesUtil.removeKey(context, orderID);
                // The null ID makes the command use this.characterID. The refreshed list then
                // replaces the unconsumed cache, and failures are ignored.
                getPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                        LogUtil.d("Update unconsumed item cache success");
                        unconsumedPurchasedItemsFilter(purchasedItems);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                    }
                },null);
            }

            @Override
            public void onError(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail", new HashMap() {
                    {
                        put("sdkOrderId", orderID);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                // No retry here; the order stays unconsumed on the server and keeps its preference
                // marker.
                LogUtil.e("SDK consumed fail：" + error.toString());
            }
        });
        // Logged right after the consume command is issued; the success or failure events come
        // from the command's callbacks.
        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem", new HashMap() {
            {
                put("sdkOrderId", orderID);
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * When false, startPayment fails at once with error 10050 through the callback.
     */
    public void enableStartPayment(boolean enable) {
        this.enable = enable;
    }

    /**
     * Validates and fills in the payment info, then shows the payment-method list for the catalog
     * item. The chosen method's type decides which channel launcher runs.
     */
    public void startPayment(final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback cb) {
        if (!enable) {
            if (cb != null)
                cb.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10050).reason("SDKNotAllowedPayment").domain("SDKErrorDomainSDKClient").build());
            return;
        }
        // No callback fires when not logged in. This check comes after the enable check, so a
        // disabled SDK reports 10050 even while logged out.
        if(!isLoggedIn())
            return;
        // A blank item ID throws to the caller instead of failing through the callback.
        if (StringUtil.isBlank(paymentInfo.getItemID())) {
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }else{
            // A blank characterID or region is filled in on the caller's own payment info object,
            // so the caller sees the change.
            if(StringUtil.isBlank(paymentInfo.getCharacterID())){
                paymentInfo.setCharacterID(CommonLoginManager.getInstance().getAccount().getCharacterID());
            }
            if(StringUtil.isBlank(paymentInfo.getRegion())){
                // On API 24 and later the first locale of getLocales() is used; older versions
                // read the locale field. Example: en_US gives region "US".
                Locale routeLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? context.getResources().getConfiguration().getLocales().get(0)
                        : context.getResources().getConfiguration().locale;
                paymentInfo.setRegion(routeLocale.getCountry());
            }
        }

        // The catalog must already be loaded. An item ID missing from it only logs an error; the
        // caller's callback never fires.
        BranelinSDKPaymentItemDetails item = listCachedPaymentItem.get(paymentInfo.getItemID());
        if (item != null) {
            final BranelinSDKPaymentItemDetails finalItem = item;// anonymous class need a final variable
            // The list UI answers twice: first onListResult after loading the methods, then
            // onMethodSelected with the server's SDK order ID once the user picks a method.
            PaymentListManager.getInstance().showPaymentListUI(this.context, finalItem, paymentInfo, new PaymentListManager.PaymentListAction() {

                @Override
                public void onListResult(boolean success, BranelinSDKError error) {
                    // Only list failures reach the caller here; success just waits for the user to
                    // pick a method.
                    if (!success) {
                        if (cb != null)
                            cb.paymentFailed(paymentInfo, error);
                    } else {
                        LogUtil.d("Get payment list success");
                    }
                }

                @Override
                public void onMethodSelected(String sdkOrderID, BranelinSDKPaymentMethods methods) {
                    LogUtil.d("Payment types：" + methods.getType());
                    // The store-specific item ID, if the method has one, replaces the SDK item ID
                    // in the pay info sent to the channel.
                    String storeItemID = methods.getStoreItemId();

                    // The price is turned into a string with String.valueOf, and the region comes
                    // from the now-filled payment info.
                    final BranelinPayInfo mItem = new BranelinPayInfo(StringUtil.isBlank(storeItemID) ? paymentInfo.getItemID() : storeItemID, sdkOrderID, methods.getPayload(),
                            String.valueOf(methods.getPrice()), methods.getCurrency(), paymentInfo.getRegion());

                    // Matches the method type string exactly; a type not listed here does nothing
                    // and produces no callback.
                    switch (methods.getType()) {
                        // Google pay
                        case "GOOGLE_PLAY_STORE":
                            LogUtil.d("Check google pay");
                            // The catalog item's type equal to "1" is passed as the isSubs flag to
                            // the Google Play launcher.
                            launchGooglePay(mItem, finalItem.getType().equals("1"), paymentInfo, cb,sdkOrderID);
                            break;
                        // ali pay
                        case "ALI_PAY":
                            LogUtil.d("Check ali pay");
                            launchAliPay(mItem, paymentInfo, cb, sdkOrderID);
                            break;
                        // wechat pay
                        case "WECHAT_PAY":
                            LogUtil.d("Check wechat pay");
                            launchWeChatPay(mItem, paymentInfo, cb,sdkOrderID);
                            break;
                        // oppo pay
                        case "OPPO_PAY":
                            LogUtil.d("Check oppo pay");
                            launchOppoPay(mItem, paymentInfo, cb,sdkOrderID);
                            break;
                        // vivo pay
                        case "VIVO_PAY":
                            LogUtil.d("Check vivo pay");
                            launchVivoPay(mItem, paymentInfo, cb,sdkOrderID);
                            break;
                    }
                }
            });
        } else {
            LogUtil.e("itemId is not exist");
        }
        // Logged on every path that reaches here, including an item ID missing from the catalog.
        // It runs right after the list UI is requested, not after payment.
        BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled", new HashMap() {
            {
                put("itemID", paymentInfo.getItemID());
                put("cpOrderId", paymentInfo.getCpOrderID());
                put("price", paymentInfo.getPrice());
                put("currency", paymentInfo.getCurrency());
                put("characterName", paymentInfo.getCharacterName());
                put("characterID", paymentInfo.getCharacterID());
                put("serverName", paymentInfo.getServerName());
                put("serverID", paymentInfo.getServerID());
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * The catalog must be loaded and must contain itemID; otherwise the chained call throws
     * NullPointerException.
     */
    public String getItemDisplayName(String itemID) {
        return listCachedPaymentItem.get(itemID).getDisplayName();
    }

    /**
     * Drops the login listener and any pending poll message. hasInit and isCheckLoopStatus stay
     * true, so neither SDKPaymentInit nor a listener setter restarts polling afterward;
     * resetLoopIntervalTime still can while isClient is true.
     */
    public void destroy() {
        CommonLoginManager.getInstance().removeOnLoginFinishedListener(loginFinishedListener);
        if (looper != null)
            looper.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the full catalog from the server and replaces the cache. If a callback is given, it
     * then delivers the filtered result, or the error, on the main thread.
     */
    private void getPaymentItemFromServer(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        LogUtil.d("Pull the price list from the server");
        new CmdPurchaseGetCatalog().fetchPurchaseCatalog(new CmdPurchaseGetCatalog.CmdGetCatalogListener() {
            @Override
            public void onCatalogLoaded(final List<BranelinSDKPaymentItemDetails> catalog) {
                LogUtil.d("Get the price list success：" + catalog);
                BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                // The map is rebuilt under the class lock. Duplicate item IDs in the catalog keep
                // the last entry.
                synchronized (BranelinSDKPaymentManager.class) {
                    listCachedPaymentItem = new HashMap<>();
                    for(BranelinSDKPaymentItemDetails item : catalog){
                        listCachedPaymentItem.put(item.getItemID(),item);
                    }
                    // The Runnable filters whatever the cache holds when it runs on the main
                    // thread.
                    if (callback != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(paymentItemFilter(itemIDs));
                            }
                        });
                    }
                }
            }

            @Override
            public void onCatalogError(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getCatalogFail", new HashMap() {
                    {
                        // The itemIDs array object itself goes into the event map, and may be null
                        // when called from init or login.
                        put("itemIDs", itemIDs);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (callback != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Example: itemIDs {"a","x","a"} with only "a" in the catalog gives [a, a]. Unknown IDs are
     * skipped silently, duplicates are repeated, and null returns all items in HashMap order.
     */
    private List<BranelinSDKPaymentItemDetails> paymentItemFilter(String[] itemIDs) {
        List<BranelinSDKPaymentItemDetails> r = new ArrayList<>();
        if (itemIDs != null) {
            for (String id : itemIDs) {
                BranelinSDKPaymentItemDetails item = listCachedPaymentItem.get(id);
                if (item != null) {
                    r.add(item);
                }
            }
        } else {
            r.addAll(listCachedPaymentItem.values());
        }
        return r;
    }

    /**
     * One server command returns both consumables and subscriptions through separate callbacks.
     * Both caches are refreshed whether or not the callbacks are null, and each non-null callback
     * is posted to the main thread.
     */
    private void getPurchasedItemsFromServer(final String characterID,final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callbackPurchased,final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callbackSubscription) {
        LogUtil.d("Pull purchased items from the server");
        // A blank ID falls back to the shared characterID, which may still be null if no listener
        // or login has set it.
        new CmdGetPurchasedItems().getPurchasedItems(StringUtil.isBlank(characterID) ? this.characterID : characterID, new CmdGetPurchasedItems.CmdGetPurchasedItemsListener() {
            @Override
            public void onConsumableItems(final List<BranelinSDKPurchasedItem> items) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                // The server's list is stored as is. Callers of the cached fetch receive this same
                // list object.
                listCachedPurchasedItems = items;
                if (callbackPurchased != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackPurchased.success(items);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionItems(final List<BranelinSDKSubscriptionItem> subscriptionItems) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc", new BranelinSDKModuleInfo("sdk", "purchase"));
                listCachedSubscriptionItems = subscriptionItems;
                if (callbackSubscription != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackSubscription.success(subscriptionItems);
                        }
                    });
                }
            }

            @Override
            public void onError(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap() {
                    {
                        put("characterID",StringUtil.isBlank(characterID) ? BranelinSDKPaymentManager.this.characterID : characterID);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                // Only the consumable callback hears about failures. In the poll, the next round
                // after an error is therefore scheduled by the consumable failure branch alone.
                if (callbackPurchased != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackPurchased.failure(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces the unconsumed cache with the items of consume state 0, keyed by SDK order ID. A
     * null list leaves the cache untouched, and an empty list empties it.
     */
    private void unconsumedPurchasedItemsFilter(List<BranelinSDKPurchasedItem> itemList) {
        if (itemList == null)
            return;
        listCachedUnconsumedPurchasedItems.clear();
        for (BranelinSDKPurchasedItem item : itemList) {
            if (item.getConsumeState() == 0)
                listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
        }
    }

    /**
     * Logged-in means the login manager currently has an account. Many public methods return
     * silently when this is false.
     */
    private boolean isLoggedIn() {
        return CommonLoginManager.getInstance().getAccount() != null;
    }

    /**
     * A static nested class with a weak reference, so the Handler holds no hidden reference to the
     * manager. Each message, whatever its contents, triggers one poll round.
     */
    private static class LoopHandler extends Handler {
        private WeakReference<BranelinSDKPaymentManager> managerRef;

        /**
         * Both success branches of a round call scheduleNextPoll, and these flags let only the
         * first call count. Example: delay 1000, both lists succeed, the delay becomes 16000 once
         * and a single message is posted for 16 s later.
         */
        boolean pollPending;
        boolean updatePending;

        LoopHandler(BranelinSDKPaymentManager manager) {
            this.managerRef = new WeakReference<>(manager);
        }

        /**
         * Guarded by updatePending, so a round grows the delay at most once even though two
         * callbacks call this.
         */
        void scheduleIntervalUpdate() {
            if (updatePending) {
                return;
            }
            updatePending = true;
            // No null check here; this runs only inside callbacks started after handleMessage
            // confirmed the manager exists.
            managerRef.get().updateLoopIntervalTime();
        }

        void scheduleNextPoll() {
            if (pollPending) {
                return;
            }
            pollPending = true;
            // Posts the next empty message on this same Handler, using the delay as it stands at
            // the moment of posting.
            managerRef.get().looper.sendEmptyMessageDelayed(0, managerRef.get().loopIntervalTime);
        }

        @Override
        public void handleMessage(Message msg) {
            // The flags are cleared before the fetch, so this round's callbacks can schedule the
            // next round.
            updatePending = false;
            pollPending = false;
            // The base Handler's handleMessage does nothing; the message's contents are never
            // read.
            super.handleMessage(msg);
            final BranelinSDKPaymentManager manager = managerRef.get();
            if (manager != null) {
                // A null character makes the command use the manager's characterID. The two
                // callbacks below check consumables and subscriptions.
                manager.getPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> items) {
                        LogUtil.d("轮询中，已购消耗型商品拉取成功：" + items);
                        // The delay grows on every successful round, whether or not anything
                        // changed.
                        scheduleIntervalUpdate();
                        boolean flag = false;
                        final List <BranelinSDKPurchasedItem> updateItems = new ArrayList<>();
                        // A round reports only if at least one unconsumed item is new to the
                        // cache. It then passes every unconsumed item without a preference marker,
                        // not just the new ones. Example: cache {A}, server returns A and B
                        // unconsumed and unmarked, so the listener gets [A, B].
                        for (BranelinSDKPurchasedItem item : items) {
                            if (item.getConsumeState() == 0) {
                                if (!manager.listCachedUnconsumedPurchasedItems.containsKey(item.getSdkOrderID())) {
                                    manager.listCachedUnconsumedPurchasedItems.put(item.getSdkOrderID(), item);
                                    flag = true;
                                }
                                // Orders marked by consumePurchase are left out, so the client is
                                // not told about items already being consumed.
                                if(StringUtil.isBlank(PreferencesUtil.getString(manager.context, item.getSdkOrderID())))
                                    updateItems.add(item);
                            }
                        }
                        LogUtil.d("已购未消耗商品缓存：" + manager.listCachedUnconsumedPurchasedItems);
                        // A round with new items that are all marked still adds them to the cache,
                        // so they are never reported in later rounds either.
                        if (manager.updatedCallback != null && flag && updateItems.size() > 0) {
                            // Runs on the main thread, because getPurchasedItemsFromServer posts
                            // its callbacks there.
                            manager.updatedCallback.unconsumedItemUpdated(updateItems);
                            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback", new HashMap() {
                                {
                                    List <String> sdkOrderIDs = new ArrayList<>();
                                    for(BranelinSDKPurchasedItem item : updateItems){
                                        sdkOrderIDs.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID", sdkOrderIDs);
                                }
                            }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        }
                        scheduleNextPoll();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        // The failure branch does not grow the delay, so after errors polling
                        // retries at the current delay.
                        LogUtil.e("轮询中，已购消耗型商品拉取失败" + error.toString());
                        scheduleNextPoll();
                    }
                }, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                    @Override
                    public void success(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                        LogUtil.d("轮询中，已购订阅型商品拉取成功：" + subscriptionItems);
                        scheduleIntervalUpdate();
                        boolean flag = false;
                        final List <BranelinSDKSubscriptionItem> updateItems = new ArrayList<>();
                        // An item is reported when its order ID is new, or when its valid time,
                        // invalid time or state differs from the snapshot. Items missing from the
                        // server response stay in the snapshot and are never reported as removed.
                        for (BranelinSDKSubscriptionItem item : subscriptionItems) {
                            if (!manager.listCachedSubscriptionPurchasedItems.containsKey(item.getSdkOrderID())) {
                                manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                                updateItems.add(item);
                                flag = true;
                            } else {
                                BranelinSDKSubscriptionItem cachedItem = manager.listCachedSubscriptionPurchasedItems.get(item.getSdkOrderID());
                                if (cachedItem.getValidTime() != item.getValidTime() || cachedItem.getInvalidTime() != item.getInvalidTime() || cachedItem.getState() != item.getState()) {
                                    manager.listCachedSubscriptionPurchasedItems.put(item.getSdkOrderID(), item);
                                    updateItems.add(item);
                                    flag = true;
                                }
                            }
                        }

                        LogUtil.d("已购订阅商品缓存：" + manager.listCachedSubscriptionPurchasedItems + "  flag:" + flag
                        + " update items:"+updateItems);
                        // Unlike the consumable branch, there is no preference-marker filter here;
                        // every new or changed subscription is passed on.
                        if (manager.subscriptionItemUpdatedCallback != null && flag) {
                            manager.subscriptionItemUpdatedCallback.subscriptionItemUpdated(updateItems);
                            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback", new HashMap() {
                                {
                                    List <String> sdkOrderIDs = new ArrayList<>();
                                    for(BranelinSDKSubscriptionItem item : updateItems){
                                        sdkOrderIDs.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID", sdkOrderIDs);
                                }
                            }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        }
                        scheduleNextPoll();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("轮询中，已购订阅型商品拉取失败" + error.toString());
                        scheduleNextPoll();
                    }
                });
            }
        }
    }

    /**
     * Sets polling up once per process. It clears pending messages and resets the delay to 1 s.
     * When logged in, it polls right away; otherwise it marks the poll as waiting for the login
     * listener.
     */
    private void checkLoopStatus() {
        if (isCheckLoopStatus) {
            return;
        }
        if (this.looper != null) {
            looper.removeCallbacksAndMessages(null);
        }
        loopIntervalTime = 1000;
        if (isLoggedIn()) {
            LogUtil.d("The SDK is logged in, query polling is turned on, and it is queried immediately.");
            // With no character from a listener, the account's character is used, so every poll
            // round has one to fall back on.
            if(StringUtil.isBlank(this.characterID)){
                this.characterID = CommonLoginManager.getInstance().getAccount().getCharacterID();
            }
            // The looper must exist here, so a listener setter called before SDKPaymentInit while
            // logged in throws NullPointerException.
            this.looper.sendEmptyMessage(0);
        } else {
            LogUtil.d("The SDK is not logged in, waiting for login to open query polling");
            waitingLoop = true;
        }
        isCheckLoopStatus = true;
    }

    /**
     * Adds 15,000 ms and caps at 180,000. Example: 1000, 16000, 31000 … 166000, then 181000 is
     * clamped, so the 12th successful round reaches the cap.
     */
    private void updateLoopIntervalTime() {
        loopIntervalTime = loopIntervalTime + 15000;
        if (loopIntervalTime > 180000) {
            loopIntervalTime = 180000;
        }
    }

    /**
     * Called after a channel or restore reports success. When a client listener exists, it drops
     * any pending poll and polls again in 1 s; otherwise only the stored delay changes, taking
     * effect the next time a poll is scheduled.
     */
    public void resetLoopIntervalTime() {
        loopIntervalTime = 1000;
        if (isClient) {
            looper.removeCallbacksAndMessages(null);
            looper.sendEmptyMessageDelayed(0, loopIntervalTime);
        }
    }


    /**
     * Starts Google Play billing and turns its result codes into caller callbacks: 106, 103 and
     * 104 report processing; 100, 101, 102 and 107 report failure. Codes not listed are ignored.
     */
    private void launchGooglePay(BranelinPayInfo item, boolean isSubs,
                                 final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback callback,final String sdkOrderID) {
        GooglePayManager.getInstance().pay(context, item, isSubs, new GooglePayManager.OnGooglePayResultListener() {
            @Override
            public void onResultCode(int code) {
                switch (code) {
                    // No caller callback here. Resetting the delay makes the next poll run within
                    // a second, and that poll is what hands new items to the update listeners.
                    case 105: //支付成功
                        LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        resetLoopIntervalTime();
                        break;
                    case 106: //支付中
                        if (callback != null)
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        break;
                }
            }

            @Override
            public void onResultError(int code, BranelinSDKError error) {
                switch (code) {
                    // Besides failing the payment, codes 100 and 102 log error events tagged with
                    // the SDK order ID; 101 and 107 log nothing.
                    case 100:
                        if (callback != null)
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        BranelinSDKEvents.logSDKError("GooglePayApiInitFail", new HashMap() {
                            {
                                put("sdkOrderID",sdkOrderID);
                            }
                        }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    case 101:
                        if (callback != null)
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        break;
                    case 102:
                        if (callback != null)
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        BranelinSDKEvents.logSDKError("GoogleQueryProductFail", new HashMap() {
                            {
                                put("sdkOrderID",sdkOrderID);
                            }
                        }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    // Code 103 reports processing rather than failure and logs an info event; 104
                    // reports processing without an event.
                    case 103:
                        if (callback != null)
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        BranelinSDKEvents.logSDKInfo("GooglePayLaunchFailOrOvertime", new HashMap() {
                            {
                                put("sdkOrderID",sdkOrderID);
                            }
                        }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        break;
                    case 104:
                        if (callback != null)
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        break;
                    case 107:
                        if (callback != null)
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        break;
                }
            }
        });
    }

    /**
     * Alipay launcher: success resets the poll delay without notifying the caller, while
     * processing and failure are posted to the main thread.
     */
    private void launchAliPay(BranelinPayInfo item,
                              final BranelinSDKPaymentInfo paymentInfo,
                              final BranelinSDKPaymentCallback callback,final String sdkOrderID) {
        AliPayManager.getInstance().pay(context, item, new AliPayManager.OnAliPayResultListener() {
            @Override
            public void onPaySuccess() {   //支付成功
                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                resetLoopIntervalTime();
            }

            @Override
            public void onPayProcessing() { //支付中
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentProcessing(paymentInfo);
                        }
                    });
            }

            @Override
            public void onPayFailed(final BranelinSDKError error) {
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
            }

            @Override
            public void onPayTimeout() {
                // The timeout callback is called directly on the thread delivering the timeout,
                // not posted to the main thread like the others.
                if (callback != null)
                    callback.paymentProcessing(paymentInfo);
                BranelinSDKEvents.logSDKInfo("AliPayLaunchFailOrOvertime", new HashMap() {
                    {
                        put("sdkOrderID",sdkOrderID);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }
        });
    }

    /**
     * WeChat Pay launcher. Like Alipay, success only resets the poll delay, and an init failure
     * also fails the payment and logs an error event.
     */
    private void launchWeChatPay(BranelinPayInfo item,
                                 final BranelinSDKPaymentInfo paymentInfo,
                                 final BranelinSDKPaymentCallback callback,final String sdkOrderID) {
        WeChatPayManager.getInstance().pay(context, item, new WeChatPayManager.OnWeChatPayResultListener() {

            @Override
            public void onPaySuccess() {   //支付成功
                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                resetLoopIntervalTime();
            }

            @Override
            public void onPayProcessing() {   //支付中
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentProcessing(paymentInfo);
                        }
                    });
            }

            @Override
            public void onPayFailed(final BranelinSDKError error) {
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
            }

            @Override
            public void onPayInitFailed(final BranelinSDKError error) {
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
                BranelinSDKEvents.logSDKError("WeChatPayApiInitFail", new HashMap() {
                    {
                        put("sdkOrderID",sdkOrderID);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onPayTimeout() {
                // Called directly rather than posted, as in the other channels' timeout handlers.
                if (callback != null)
                    callback.paymentProcessing(paymentInfo);
                BranelinSDKEvents.logSDKInfo("WeChatPayLaunchFailOrOvertime", new HashMap() {
                    {
                        put("sdkOrderID",sdkOrderID);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }
        });
    }

    /**
     * OPPO launcher. Here success also tells the caller the payment is processing, directly,
     * before resetting the poll delay.
     */
    private void launchOppoPay(BranelinPayInfo item,
                               final BranelinSDKPaymentInfo paymentInfo,
                               final BranelinSDKPaymentCallback callback,final String sdkOrderID) {
        OppoPayManager.getInstance().pay(context, item, new OppoPayManager.OnOppoPayResultListener() {
            @Override
            public void onPaySuccess() {    //支付成功
                if (callback != null)
                    callback.paymentProcessing(paymentInfo);
                resetLoopIntervalTime();
            }

            @Override
            public void onPayFailed(final BranelinSDKError error) {    //支付失败
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
            }

            @Override
            public void onPayTimeout() {
                if (callback != null)
                    callback.paymentProcessing(paymentInfo);
                BranelinSDKEvents.logSDKInfo("OppoPayLaunchFailOrOvertime", new HashMap() {
                    {
                        put("sdkOrderID",sdkOrderID);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }
        });
    }

    /**
     * vivo launcher. Success resets the poll delay without a callback, and failure and processing
     * are posted to the main thread.
     */
    private void launchVivoPay(BranelinPayInfo item,
                               final BranelinSDKPaymentInfo paymentInfo,
                               final BranelinSDKPaymentCallback callback,final String sdkOrderID) {
        VivoPayManager.getInstance().pay(context, item, new VivoPayManager.OnVivoPayResultListener() {
            @Override
            public void onPaySuccess() {
                LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                resetLoopIntervalTime();
            }

            @Override
            public void onPayFailed(final BranelinSDKError error) {
                //支付失败
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentFailed(paymentInfo, error);
                        }
                    });
            }

            @Override
            public void onPayProcessing() {
                //支付中
                if (callback != null)
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.paymentProcessing(paymentInfo);
                        }
                    });
            }

            @Override
            public void onPayTimeout() {
                if (callback != null)
                    callback.paymentProcessing(paymentInfo);
                BranelinSDKEvents.logSDKInfo("VivoPayLaunchFailOrOvertime", new HashMap() {
                    {
                        put("sdkOrderID",sdkOrderID);
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }
        });
    }


    /**
     * Runs once after login. It sets up the payment channels for the configured distributor, loads
     * the catalog if empty, consumes leftover unconsumed purchases and starts a poll that was
     * waiting for login.
     */
    private CommonLoginManager.OnLoginFinishedListener loginFinishedListener = new CommonLoginManager.OnLoginFinishedListener() {
        @Override
        public void onLoginFinished() {
            // Removed at once, and SDKPaymentInit registers it only once, so later logins in the
            // same process do not run this again.
            CommonLoginManager.getInstance().removeOnLoginFinishedListener(this);
            // Defaults to an empty string, which matches no case, so no channel is set up.
            String distributor = SDKConfigManager.getStringOrDefault(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR, context, "");
            LogUtil.d("SDK login finished---distributor：" + distributor);
            switch (distributor) {
                case "CHN_ANDROID":
                    // For this distributor, both Alipay and WeChat Pay are set up, and each resets
                    // the poll delay on verification success.
                    AliPayManager.getInstance().init(context, new AliPayResultAdapter() {
                        @Override
                        public void onVerifySuccess() {
                            LogUtil.d("支付宝支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                    });
                    WeChatPayManager.getInstance().init(context, new WeChatPayResultAdapter() {
                        @Override
                        public void onVerifySuccess() {
                            LogUtil.d("微信支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                    });
                    break;
                case "VIVO":
                    VivoPayManager.getInstance().init(context, new VivoPayResultAdapter() {
                        @Override
                        public void onVerifySuccess() {
                            LogUtil.d("VIVO支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetLoopIntervalTime();
                        }
                    });
                    break;
                case "GOOGLE_PLAY":
                    GooglePayManager.getInstance().init(context, new GooglePayResultAdapter() {
                        @Override
                        public void onResultCode(int code) {
                            switch (code) {
                                // Only code 105 from the Google Play setup listener resets the
                                // poll delay; other codes are ignored.
                                case 105:
                                    LogUtil.d("谷歌支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                                    resetLoopIntervalTime();
                                    break;
                            }
                        }
                    });
                    break;
            }

            // The null callback means this only fills the cache. An empty catalog fetched within
            // the last 30 s falls into the cached path and does nothing.
            if (listCachedPaymentItem == null || listCachedPaymentItem.size() == 0)
                fetchPaymentItemDetails(null,null);
            // characterID may be null here; fetchAllPurchasedItems then uses the account's
            // character. Failures are ignored.
            fetchUnconsumedPurchasedItems(characterID,new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> purchaseItems) {
                    for(BranelinSDKPurchasedItem item : purchaseItems){
                        // Every unconsumed item returned at login is consumed right away, each
                        // writing its preference marker first.
                        consumePurchase(item.getSdkOrderID());
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {

                }
            });

            // Resumes polling requested before login, starting after the current delay, which
            // checkLoopStatus left at 1000 ms unless a reset changed it.
            if (waitingLoop) {
                if(StringUtil.isBlank(characterID)){
                    CommonAccount account = CommonLoginManager.getInstance().getAccount();
                    characterID = account.getCharacterID();
                }
                waitingLoop = false;
                looper.sendEmptyMessageDelayed(0, loopIntervalTime);
            }
        }
    };
}
