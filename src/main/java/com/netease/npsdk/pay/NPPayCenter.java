/*
 * A payment starts in pay, which stores the listener and order and publishes the order through
 * NomOrderInfo before showing the chooser. The chooser then calls payWith, which either arms the
 * receiver and launches Google Play or WeChat, or hands the order to Smart2Pay or a web pay page
 * that report on their own. The channels reach the listener through getPayListener, so pay must
 * run before payWith. The awaiting flag is the state that payWith, listen and the receiver share.
 */
package com.netease.npsdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.npsdk.base.NomOrderInfo;
import com.netease.npsdk.base.OrderInfo;
import com.netease.npsdk.base.PayConst;
import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.pay.channel.WXpay;
import com.netease.npsdk.pay.channel.Webpay;
import com.netease.npsdk.pay.google.GooglePayActivity;
import com.netease.npsdk.pay.google.MyBillingImpl;
import com.netease.npsdk.sh.pay.NePayFragment;
import com.netease.npsdk.sh.pay.NeSmart2PayActivity;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

/**
 * Runs a payment: holds the order's pay listener (the one NPSDKHelper.payListener holds too) and
 * the order, opens the pay-type chooser and starts the chosen channel. Google Play and WeChat
 * answer by broadcast; the first broadcast of a payment answers the listener, later ones (such as
 * GooglePayActivity's second failure from onDestroy) are ignored.
 */
public class NPPayCenter {
    private static NPPayCenter instance;
    private NPPayListener payListener;
    /**
     * Starts empty, so payWith before any pay launches a channel with an empty order rather than
     * null.
     */
    private OrderInfo orderInfo = new OrderInfo();
    /** A Google or WeChat payment waits for its broadcast. */
    private boolean awaiting;
    /**
     * The application context the receiver is registered on, null until the first Google or WeChat
     * payment. Comparing against it keeps the receiver from being registered twice on the same
     * context.
     */
    private Context receiverContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogHelper.log("NPPayCenter: " + action + " awaiting=" + awaiting);
            // Drops broadcasts that arrive when no Google or WeChat payment is open, including a
            // second answer for an already answered payment.
            if (!awaiting) {
                return;
            }
            // Cleared before the listener is called. If the listener starts a new payment, that
            // payment's awaiting is then not overwritten on return.
            awaiting = false;
            // The actions end with the app id, matching the three names listen registered, so each
            // action maps to exactly one answer.
            if (action.equals("Google_" + IUtils.getMiddleAppid())) {
                payListener.paySuccess("google pay success.");
            } else if (action.equals("Google_Fail" + IUtils.getMiddleAppid())) {
                payListener.payFail(3, "google pay failed.");
            } else if (action.equals("close_wx_pay_" + IUtils.getMiddleAppid())) {
                payListener.payFail(3, "wxpay failed.");
            }
        }
    };

    private NPPayCenter() {
    }

    public static synchronized NPPayCenter instance() {
        if (instance == null) {
            instance = new NPPayCenter();
        }
        return instance;
    }

    public NPPayListener getPayListener() {
        return payListener;
    }

    public void pay(Activity activity, NPPayInfo payInfo, NPPayListener listener) {
        payListener = listener;
        orderInfo = new OrderInfo(payInfo);
        NomOrderInfo.setOrderInfo(orderInfo);
        new NePayFragment().showAllowingStateLoss(activity.getFragmentManager(), NePayFragment.class.getSimpleName());
    }

    /** Pays the order with the pay type (a PayConst id) chosen in NePayFragment. */
    public void payWith(Activity activity, int payType) {
        // Reset first, so that channels which do not listen for broadcasts are not answered by one
        // left over from an earlier Google or WeChat payment.
        awaiting = false;
        switch (payType) {
            case PayConst.PAY_TYPE_GOOGLE:
                // Armed before the launch, so a result broadcast that comes back quickly never
                // meets awaiting still false.
                listen(activity);
                // The Serializable order goes in the extra under the key orderInfo.
                activity.startActivity(new Intent(activity, GooglePayActivity.class).putExtra("orderInfo", orderInfo));
                break;
            case PayConst.PAY_TYPE_WX:
                listen(activity);
                WXpay.pay(activity);
                break;
            case PayConst.SMART2_ALIPAY:
            case PayConst.SMART2_WXPAY:
            case PayConst.SMART2_UNIPAY:
                activity.startActivity(new Intent(activity, NeSmart2PayActivity.class));
                break;
            default:
                // Every other id goes to web pay, with the id passed through as the server's pay
                // type and the order id stored by pay. A delay of 0 still defers the request to
                // the main handler.
                new Webpay(activity, orderInfo.getOrderId(), payType).startWebPay(0);
                break;
        }
    }

    private void listen(Activity activity) {
        awaiting = true;
        Context app = activity.getApplicationContext();
        // Registers once per application context, so repeated payments reuse the same
        // registration.
        if (receiverContext != app) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("Google_" + IUtils.getMiddleAppid());
            filter.addAction("Google_Fail" + IUtils.getMiddleAppid());
            filter.addAction("close_wx_pay_" + IUtils.getMiddleAppid());
            app.registerReceiver(receiver, filter);
            receiverContext = app;
        }
    }

    public void rechargeCurrency(Activity activity, String orderId, NPPayListener listener) {
        payListener = listener;
        // Web pay with pay type 0 for the given order id. The stored order and the awaiting flag
        // are left untouched.
        new Webpay(activity, orderId, 0).startWebPay(0);
    }

    /** Re-issues the paid Google purchases not yet consumed: each is verified, then consumed. */
    public void rechargeWallet(Activity activity, String orderId, final NPPayListener listener) {
        payListener = listener;
        // The query's answer goes straight to the listener argument. It is also stored as
        // payListener, so a late channel result from an earlier payment reaches it too.
        MyBillingImpl.getInstance().queryAndConsumePurchase(new MyBillingImpl.CustomQueryPurchaseListener() {
            @Override
            public void onQueryPurchaseSuccess(boolean found) {
                if (found) {
                    listener.paySuccess("purchases re-issued.");
                } else {
                    listener.payFail(3, "no purchase to re-issue.");
                }
            }

            @Override
            public void onQueryPurchaseFailed(boolean isPending) {
                // isPending is not read, so a pending query and a failed query report the same
                // failure.
                listener.payFail(3, "purchase query failed.");
            }
        });
    }
}
