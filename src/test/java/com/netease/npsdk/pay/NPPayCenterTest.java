/*
 * Drives the SDK's pay entry points end to end under Robolectric. Each test first logs a guest in
 * through the SDK's silent login against the SdkServerRule server. It then calls NPSDKHelper.pay,
 * rechargeCurrency or rechargeWallet and records every answer of the one shared listener in
 * answers. A pay type is chosen by clicking its tagged button in the NePayFragment chooser, and
 * the activity the SDK then starts is caught from the shadow activity and built by the test,
 * because Robolectric starts no activity by itself. Answers pile up within a test, so each later
 * awaitAnswers lists the earlier answers as well.
 */
package com.netease.npsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdkserver.SdkServerRule.await;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.OrderInfo;
import com.netease.npsdk.base.PayConst;
import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.channel.webpay.APaymentJSAPI;
import com.netease.npsdk.pay.google.GoogleConfigs;
import com.netease.npsdk.pay.google.GooglePayActivity;
import com.netease.npsdk.sh.pay.NeSmart2PayActivity;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.smart2pay.sdk.PaymentManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsalix.idolaen.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServerRule;

/** Payments from NPSDKHelper.pay and recharge*, logged in as a guest, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NPPayCenterTest {
    /**
     * Each test instance gets its own server, whose config() must be set before NPSDKHelper.init
     * and whose users() hands out the keys and accounts the tests check against.
     */
    @Rule
    public SdkServerRule server = new SdkServerRule();
    private Activity activity;
    /** What the pay listener heard, e.g. "success" or "fail 3". */
    private final List<String> answers = new ArrayList<>();
    /**
     * The only listener passed to pay calls; it keeps a failure's code but drops its message, so
     * messages never take part in the assertions.
     */
    private final NPPayListener listener = new NPPayListener() {
        @Override
        public void paySuccess(String msg) {
            answers.add("success");
        }

        @Override
        public void payFail(int code, String msg) {
            answers.add("fail " + code);
        }
    };

    /**
     * Waits until at least as many answers as expected have arrived, then drains the main looper
     * so a late extra answer posted there is in the list before the exact comparison;
     * awaitAnswers("success", "fail 3") therefore fails on a third answer instead of passing
     * early.
     */
    private void awaitAnswers(String... expected) {
        await(() -> answers.size() >= expected.length);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), answers);
    }

    @Before
    public void logIn() throws Exception {
        // The orders below ask for gem100, so the billing client needs this product and its price
        // before any Google pay.
        BillingClient.addProduct("{\"productId\":\"gem100\",\"type\":\"inapp\",\"price\":\"0.99\"}");
        server.config().silentLogin = true; // with guest login only: the SDK logs a new guest in by itself
        server.config().loginTypes = new int[] {5};
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPSDKHelper.init(activity);
        // Login needs a finished init, and NPConst.INIT_SUCCESS is the static flag polled for it.
        await(() -> NPConst.INIT_SUCCESS);
        // A one-cell array lets the anonymous listener set a flag that the test thread polls;
        // setup blocks until loginSuccess has run.
        final boolean[] loggedIn = {false};
        NPSDKHelper.login(activity, new NPLoginListener() {
            public void loginSuccess(NPUserInfo userInfo) {
                loggedIn[0] = true;
            }

            public void loginFail(String msg) {
            }

            public void logoutSuccess(int code, String msg) {
            }

            public void changeAccount(NPUserInfo userInfo) {
            }

            public void loginUiClose() {
            }
        });
        await(() -> loggedIn[0]);
    }

    @After
    public void tearDown() {
        NPSDKHelper.onDestroy(activity);
    }

    /**
     * Every order has fee 99 in USD and the name "100 gems"; only the order and product ids vary,
     * and the zero-fee test overrides the fee afterwards.
     */
    private static NPPayInfo order(String orderId, String productId) {
        NPPayInfo order = new NPPayInfo();
        order.setOrderId(orderId);
        order.setProductId(productId);
        order.setProductName("100 gems");
        order.setTotalFee(99);
        order.setCurrencyType("USD");
        return order;
    }

    /** Pays the order and picks the pay type in the chooser. */
    private void payWith(int payType, NPPayInfo order) {
        NPSDKHelper.pay(activity, order, listener);
        // The chooser fragment is only attached once the main looper runs the posted work.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NePayFragment");
        // findViewWithTag returns null for a pay type the server did not offer, and the click then
        // throws, so payType must be among the server's types.
        chooser.getView().findViewWithTag(payType).performClick();
        // Runs the work the click posted, which starts the chosen channel.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent awaitStarted() {
        final Intent[] started = {null};
        // Polled from the test thread because the channel activity may be started after background
        // work; getNextStartedActivity also removes the intent, so each start is returned once.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void noPayTypeFailsWithCode3() throws Exception {
        // With no pay types the chooser has nothing to offer; init is run again because the init
        // in logIn already read the default list, and INIT_SUCCESS is cleared first so the await
        // waits for this second init.
        server.config().payTypes = new int[0];
        NPConst.INIT_SUCCESS = false;
        NPSDKHelper.init(activity);
        await(() -> NPConst.INIT_SUCCESS);
        NPSDKHelper.pay(activity, order("A-1", "gem100"), listener);
        // No await before this check: with no pay type, pay answers fail 3 and toasts before it
        // returns.
        assertEquals(Arrays.asList("fail 3"), answers);
        assertEquals(ResourceUtils.getString(activity, "errormsg_pay_no_support"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googlePlayPaidPurchaseIsVerifiedAndConsumedUnpaidFails() throws Exception {
        // Queues a paid result for the next gem100 purchase only; the second order below gets none
        // and is not paid.
        BillingClient.payNext("gem100", Purchase.PurchaseState.PURCHASED);
        // Clears older broadcasts so the check below sees only what this payment sent.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        payWith(PayConst.PAY_TYPE_GOOGLE, order("G-1", "gem100"));
        // Building the activity with setup runs it through create, start and resume, which is
        // where it makes the purchase.
        Robolectric.buildActivity(GooglePayActivity.class, awaitStarted()).setup();
        awaitAnswers("success");
        // Verified and consumed: no purchase of gem100 is still owned afterwards.
        assertTrue(owned().isEmpty());
        // the paid purchase also closes the SDK's open dialogs
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> ("ExitFragment_" + IUtils.getMiddleAppid()).equals(sent.getAction())));

        payWith(PayConst.PAY_TYPE_GOOGLE, order("G-2", "gem100"));
        ActivityController<GooglePayActivity> unpaid = Robolectric.buildActivity(GooglePayActivity.class, awaitStarted()).setup();
        awaitAnswers("success", "fail 3");
        // onDestroy reports the failure again; the order has had its answer.
        unpaid.pause().stop().destroy();
        // Drains the main looper so a second report from onDestroy would already be in answers
        // when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success", "fail 3"), answers);
    }

    @Test
    public void weChatPayFailsUnpaidAndSucceedsPaid() throws Exception {
        // Nothing is queued for WeChat, so this first payment is not paid and ends in fail 3.
        payWith(PayConst.PAY_TYPE_WX, order("W-1", "gem100"));
        // The WeChat result comes back through WXPayEntryActivity, built here from the intent the
        // SDK started.
        Robolectric.buildActivity(WXPayEntryActivity.class, awaitStarted()).setup();
        awaitAnswers("fail 3");

        // Only the next WeChat payment, W-2, is paid.
        WXAPIFactory.payNext();
        payWith(PayConst.PAY_TYPE_WX, order("W-2", "gem100"));
        Robolectric.buildActivity(WXPayEntryActivity.class, awaitStarted()).setup();
        awaitAnswers("fail 3", "success");
    }

    @Test
    public void weChatPrepayRefusedForAnOrderWithoutFee() throws Exception {
        // a pending Google order (paid, as GooglePayActivity keeps it) must not stand in for this one
        GoogleConfigs.getInstance(activity).addOerderInfo(new OrderInfo(order("G-9", "gem100")).toOrderJson());
        NPPayInfo free = order("W-3", "gem100");
        // A zero total fee makes the prepay step fail with PAY_WECHAT_PREPAY_FAIL before any
        // WeChat screen opens.
        free.setTotalFee(0);
        payWith(PayConst.PAY_TYPE_WX, free);
        awaitAnswers("fail " + NPConst.PAY_WECHAT_PREPAY_FAIL);
        // Nothing was started at all, neither a WeChat screen nor a GooglePayActivity for the
        // pending G-9 order.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void smart2PayFailureFailsWithCode3() throws Exception {
        // The first Smart2Pay Alipay payment has nothing queued and fails with the same code 3 as
        // the unpaid Google and WeChat cases.
        payWith(PayConst.SMART2_ALIPAY, order("S-1", "gem100"));
        Robolectric.buildActivity(NeSmart2PayActivity.class, awaitStarted()).setup();
        awaitAnswers("fail 3");

        // Only S-2 is paid.
        PaymentManager.payNext();
        payWith(PayConst.SMART2_ALIPAY, order("S-2", "gem100"));
        Robolectric.buildActivity(NeSmart2PayActivity.class, awaitStarted()).setup();
        awaitAnswers("fail 3", "success");
    }

    @Test
    public void closingTheChooserCancels() throws Exception {
        NPSDKHelper.pay(activity, order("C-1", "gem100"), listener);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NePayFragment");
        // Closing through pay_close answers fail 2, unlike the fail 3 of a channel that did not
        // pay.
        chooser.getView().findViewById(ResourceUtils.getResourceId(activity, "pay_close")).performClick();
        awaitAnswers("fail 2");
    }

    /** The page of the last web pay, as its JavaScript sees the SDK. */
    private APaymentJSAPI awaitPage(String orderId) {
        // Web pay shows a Dialog whose content holds a WebView as its first child; the URL must
        // carry orderId=<id>, which ties the page to the order, and the interface registered as
        // APaymentJSAPI is returned so the test can call it as the page's script would.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog window = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("orderId=" + orderId));
        return (APaymentJSAPI) shadowOf(page).getJavascriptInterface("APaymentJSAPI");
    }

    @Test
    public void webPayMapsThePageStatusWhenTheKeyIsGood() throws Exception {
        payWith(PayConst.PAY_TYPE_GASH, order("P-1", "gem100"));
        APaymentJSAPI page = awaitPage("P-1");
        // getConfig takes comma-separated keys and answers a JSON object; the token must be the
        // current session id.
        assertEquals("{\"appid\":\"1208\",\"token\":\"" + UserInfo.getSessionId() + "\"}", page.getConfig("appid,token"));
        // The server's key for P-1 with status 0 succeeds and closes the dialog.
        page.finish(server.users().webPayKeys.get("P-1"), 0);
        awaitAnswers("success");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        payWith(PayConst.PAY_TYPE_GASH, order("P-2", "gem100"));
        // The right key with status 1 answers fail 2.
        awaitPage("P-2").finish(server.users().webPayKeys.get("P-2"), 1);
        awaitAnswers("success", "fail 2");

        payWith(PayConst.PAY_TYPE_GASH, order("P-3", "gem100"));
        // P-2's key offered for P-3 is refused even with status 0: fail 3.
        awaitPage("P-3").finish(server.users().webPayKeys.get("P-2"), 0);
        awaitAnswers("success", "fail 2", "fail 3");
    }

    @Test
    public void rechargeCurrencyPaysTheOrderIdOnTheWebPage() throws Exception {
        // rechargeCurrency shows no chooser and goes straight to the web page, where the script
        // reports through notify rather than finish.
        NPSDKHelper.rechargeCurrency(activity, "R-1", listener);
        awaitPage("R-1").notify(server.users().webPayKeys.get("R-1"), 0);
        awaitAnswers("success");
    }

    /** The products of the purchases owned and not consumed. */
    private List<String> owned() {
        // A separate client used only to query; the empty purchase listener and connection
        // callbacks are there because the builder and startConnection take them.
        BillingClient store = BillingClient.newBuilder(activity).enablePendingPurchases().setListener((r, p) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
            }

            public void onBillingServiceDisconnected() {
            }
        });
        // Lets the connection finish before queryPurchases.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> products = new ArrayList<>();
        // One entry per purchase, so a product owned twice appears twice.
        for (Purchase purchase : store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            products.add(purchase.getSku());
        }
        return products;
    }

    @Test
    public void rechargeWalletAndOnStartReissuePaidUnconsumedPurchases() throws Exception {
        BillingClient.addProduct("{\"productId\":\"gem200\",\"type\":\"inapp\",\"price\":\"1.99\"}");
        payWith(PayConst.PAY_TYPE_GOOGLE, order("G-3", "gem200"));
        Robolectric.buildActivity(GooglePayActivity.class, awaitStarted()).setup();
        // G-3 was not paid at the time it was paid for.
        awaitAnswers("fail 3");
        // Paid after all (as a pending purchase completes), and one with no order.
        BillingClient.addPurchase("gem200", Purchase.PurchaseState.PURCHASED);
        BillingClient.addPurchase("gem999", Purchase.PurchaseState.PURCHASED);

        // rechargeWallet for G-3 takes up the now-paid gem200 purchase and answers success for
        // that order; gem999 matches no order and stays owned.
        NPSDKHelper.rechargeWallet(activity, "G-3", listener);
        awaitAnswers("fail 3", "success");
        await(() -> owned().equals(Arrays.asList("gem999")));

        BillingClient.addPurchase("gem200", Purchase.PurchaseState.PURCHASED);
        // A fresh paid gem200 purchase, with no pay call this time, is consumed by onStart alone,
        // while gem999 is still left.
        NPSDKHelper.onStart(activity);
        await(() -> owned().equals(Arrays.asList("gem999")));
    }
}
