/*
 * Builds a payment-method picker. initPaymentList keeps the application context. showPaymentListUI
 * asks the server for the order's methods, reports whether that worked, shows the method names in
 * a dialog, and passes the picked method with the server's order id to the action. initPaymentList
 * must run first, because methodName reads strings through the stored context.
 */
package com.branelin.sdk.purchase.func;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.base.util.ResourceUtil;
import com.base.util.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.List;

/**
 * Asks the server for an order's payment methods and lets the player pick one in a list.
 */
public class PaymentListManager {

    public interface PaymentListAction {
        void onListResult(boolean success, BranelinSDKError error);

        void onMethodSelected(String sdkOrderID, BranelinSDKPaymentMethods methods);
    }

    private static class InstanceHolder {
        static PaymentListManager instance = new PaymentListManager();
    }

    public static PaymentListManager getInstance() {
        return InstanceHolder.instance;
    }

    private Context context;

    private PaymentListManager() {
    }

    /**
     * Keeps the app's context, which the method names are read with.
     */
    public void initPaymentList(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * A method's name: the string "branelin_pay_<type>", or the type when there is none.
     */
    String methodName(BranelinSDKPaymentMethods method) {
        // Builds the resource key from the lowercased type, e.g. type "CARD" looks up
        // "branelin_pay_card"; a blank result falls back to "CARD" as given.
        String name = ResourceUtil.getResourceString(context, "branelin_pay_" + method.getType().toLowerCase());
        return StringUtil.isBlank(name) ? method.getType() : name;
    }

    public void showPaymentListUI(final Context context, BranelinSDKPaymentItemDetails item, BranelinSDKPaymentInfo info, final PaymentListAction action) {
        int itemType;
        try {
            // The item's type goes to the server as a number; a non-numeric or null type, e.g.
            // "sub", becomes 0 because parseInt throws NumberFormatException for both.
            itemType = Integer.parseInt(item.getType());
        } catch (NumberFormatException e) {
            itemType = 0;
        }
        new CmdPurchaseGetPaymentMethods().requestPaymentMethods(new CmdPurchaseGetPaymentMethods.GetPaymentMethodsListener() {
            @Override
            public void onSuccess(final String gameOrderId, final List<BranelinSDKPaymentMethods> methods) {
                // The action hears success before the dialog is built; on error only
                // onListResult(false, error) runs and no dialog appears.
                action.onListResult(true, null);
                // names[i] is the label of methods.get(i), so the dialog's clicked index maps
                // straight back to the method list; an empty list gives a dialog with no rows.
                String[] names = new String[methods.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = methodName(methods.get(i));
                }
                // Shown with the caller's context, not the stored application context, since a
                // dialog needs an activity's window.
                new AlertDialog.Builder(context)
                        .setTitle(ResourceUtil.getResourceString(context, "branelin_pay_choose_method"))
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Passes the order id the server returned, not the game's own
                                // order id from info; dismissing the dialog without a tap calls
                                // neither action method.
                                action.onMethodSelected(gameOrderId, methods.get(which));
                            }
                        })
                        .show();
            }

            @Override
            public void onError(BranelinSDKError error) {
                action.onListResult(false, error);
            }
        }, null, info.getCpOrderID(), info.getItemID(), info.getPrice(), info.getCurrency(), itemType,
                info.getCharacterName(), info.getCharacterID(), info.getServerID(), info.getServerName(), info.getCpExtraData());
    }
}
