/*
 * Wraps the Google Play Billing client in a process-wide singleton that connects to the service,
 * launches purchases, verifies and consumes purchased items, and reports results through two
 * settable CustomReponseListener slots. launchBillingFlow records consumedProductId, and
 * onPurchasesUpdated then receives the outcome. It sends each purchased, unacknowledged item to
 * Security.verifyPurchase and consumes it when verification succeeds. Consume results reach
 * mConsumeResponseListener only for the SKU in consumedProductId, so leftovers settled by
 * queryPurchases or queryAndConsumePurchase for other products stay silent. initialize must run
 * first: it supplies the Activity that builds billingClient, which the query and launch methods
 * use without a null check.
 */
package com.netease.npsdk.pay.google;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.netease.npsdk.sh.tool.BusinessCallback;
import com.netease.npsdk.sh.tool.BusinessResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyBillingImpl implements ConsumeResponseListener, PurchasesUpdatedListener {
    static final String TAG = "Billing";
    private BillingClient billingClient;
    private Handler handler = new Handler();
    /**
     * Written only by the setup and disconnect callbacks; GooglePayActivity checks it before
     * paying.
     */
    private boolean isServiceConnected;
    private Activity mActivity;
    private CustomReponseListener mPurchasesUpdatedListener;
    private CustomReponseListener mConsumeResponseListener;
    private CustomQueryPurchaseListener mCustomQueryPurchaseListener;
    /**
     * Scene codes handed to consumePurchase: 0 for consumption started by a purchase query, 1 for
     * consumption that follows a fresh purchase.
     */
    private int consumeQuery = 0;
    private int consumePurchase = 1;

    /**
     * Product ID of the purchase in progress, set by launchBillingFlow. Result listeners fire only
     * for purchases whose SKU equals it, and it is reset to an empty string after a matched
     * consume result or a reported failure.
     */
    private String consumedProductId;
    private boolean endConnection = false;

    /**
     * Single-result callback in which true means the step succeeded.
     */
    public interface CustomReponseListener {
        void onResp(boolean isSucess);
    }

    /**
     * Outcome of queryAndConsumePurchase: found tells whether any unacknowledged purchased item
     * was sent for verification, and the failure method receives false when the history query
     * itself fails.
     */
    public interface CustomQueryPurchaseListener {
        void onQueryPurchaseSuccess(boolean found);
        void onQueryPurchaseFailed(boolean isPending);
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    //定义内部单例类
    private static class InnerClass {
        /**
         * Holder idiom: the JVM creates the instance when getInstance first touches this class,
         * and class initialization guarantees there is only one.
         */
        private static MyBillingImpl INSTANCE = new MyBillingImpl();
    }

    //获取单例对象
    public static MyBillingImpl getInstance() {
        return MyBillingImpl.InnerClass.INSTANCE;
    }

    public void setPurchasesUpdatedListener(CustomReponseListener purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    public void setConsumeResponseListener(CustomReponseListener consumeResponseListener) {
        mConsumeResponseListener = consumeResponseListener;
    }

    /**
     * Stores the Activity used to build the client, so it must come before any other call, and
     * asks for automatic reconnection after disconnects.
     */
    public void initialize(Activity activity, BillingClientStateListener billingClientStateListener) {
        mActivity = activity;
        connectToBillingServer(true, billingClientStateListener);
    }

    /**
     * Same connection path as initialize, keeping the earlier Activity, but lets the caller choose
     * whether to reconnect after a disconnect.
     */
    public void connectToBilling(boolean disconnectretry, BillingClientStateListener billingClientStateListener) {
        connectToBillingServer(disconnectretry, billingClientStateListener);
    }

    /**
     * 连接Google计费服务
     */
    public synchronized void connectToBillingServer(final boolean disconnectRetry, final BillingClientStateListener billingClientStateListener) {
        // The client is built once and reused; setListener(this) routes every purchase result to
        // onPurchasesUpdated, and later calls only reconnect it.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        // Skipped when the client is already ready, and then the given listener is never called.
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isServiceConnected = true;
                        Log.e(TAG, "onBillingSetupFinished successfully");
                    } else {
                        Log.e(TAG, billingResult.getDebugMessage());
                        isServiceConnected = false;
                    }
                    if (billingClientStateListener != null) {
                        billingClientStateListener.onBillingSetupFinished(billingResult);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // With disconnectRetry true, each disconnect reconnects with the same
                    // listener, so that listener hears every later setup result as well.
                    isServiceConnected = false;
                    Log.e(TAG, "onBillingServiceDisconnected");
                    if (disconnectRetry) {
                        connectToBillingServer(true, billingClientStateListener);
                    }
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        Log.e(TAG, "onPurchasesUpdated");
        // Each purchase in an OK result is handled on its own. A PURCHASED one sets
        // GooglePayActivity.isSuccess before verification, so that activity's onDestroy will not
        // broadcast failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    GooglePayActivity.isSuccess = true;
                    //如果未确认，需要做验证的逻辑
                    if (!purchase.isAcknowledged()) {
                        String signedData = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        Log.e(TAG, "signedData:" + signedData);
                        Log.e(TAG, "signature:" + signature);
                        // Verification success leads to consumption with the purchase scene code,
                        // and the consume listener gets the result; failure reaches the purchase
                        // listener as false. An already acknowledged purchase gets neither call.
                        Security.verifyPurchase(mActivity, purchase.getSku(), signedData, signature, new BusinessCallback() {
                            @Override
                            public void onResult(BusinessResult businessResult) {
                                if (businessResult.getResultCode() == BusinessResult.BUSINESS_SUCCESS) {
                                    consumePurchase(purchase, consumePurchase);
                                } else {
                                    invokePayFailedListener();
                                }
                            }
                        });
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A pending purchase is reported as failure, like any other state that is not
                    // PURCHASED.
                    Log.e(TAG, "Purchase pending,need to check");
                    invokePayFailedListener();
                } else {
                    invokePayFailedListener();
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancellation and every other response code both reach the purchase listener as
            // false; only the log differs.
            Log.e(TAG, "Purchase cancel");
            invokePayFailedListener();
        } else {
            Log.e(TAG, "Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" + billingResult.getDebugMessage());
            invokePayFailedListener();
        }
    }

    private void invokePaySuccessListener(Purchase purchase) {
        if (mPurchasesUpdatedListener != null && purchase.getSku().equals(consumedProductId)) {
            mPurchasesUpdatedListener.onResp(true);
        }
    }

    /**
     * Reports false and clears the recorded product, so a later consumption of that SKU no longer
     * reaches the consume listener; with no listener set, the product ID is kept.
     */
    private void invokePayFailedListener() {
        if (mPurchasesUpdatedListener != null) {
            mPurchasesUpdatedListener.onResp(false);
            consumedProductId = "";
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // 需要重写，但是因为有自定义的mConsumeResponseListener，所以不用
    }

    /**
     * 查询历史订单并做消耗处理
     */
    public boolean queryPurchases() {

        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        // Reads the client's current in-app purchases synchronously. The result is true when any
        // of them is PURCHASED, whatever its later verification or consumption outcome, and
        // GooglePayActivity then skips launching a new flow.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchasesList = result.getPurchasesList();
        boolean hasPurchase = false;
        if (null != purchasesList && purchasesList.size() > 0) {
            // Every purchased item is verified and consumed, acknowledged or not. For example, two
            // purchased items of other products are both consumed, yet neither reaches the consume
            // listener unless its SKU matches consumedProductId.
            for (final Purchase pur : purchasesList) {
                if (pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    hasPurchase = true;
                    Log.e(TAG, "OriginalJson:" + pur.getOriginalJson());
                    Log.e(TAG, "isAcknowledged:" + pur.isAcknowledged());

                    Security.verifyPurchase(mActivity, pur.getSku(), pur.getOriginalJson(), pur.getSignature(), new BusinessCallback() {
                        @Override
                        public void onResult(BusinessResult businessResult) {
                            if (businessResult.getResultCode() == BusinessResult.BUSINESS_SUCCESS) {
                                consumePurchase(pur,consumeQuery);
                            }
                        }
                    });
                }
            }
        }
        return hasPurchase;
    }

    /**
     * 查询购买历史，对未确认的购买做验证和消耗，结果通过customQueryPurchaseListener回调
     */
    public void queryAndConsumePurchase(CustomQueryPurchaseListener customQueryPurchaseListener) {
        // Kept in a field and replaced on each call, so only the latest caller hears the outcome.
        mCustomQueryPurchaseListener = customQueryPurchaseListener;

        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        // Works from purchase history, rebuilding each record into a Purchase from its JSON and
        // signature; a record whose JSON fails to parse is skipped after printing the stack trace.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                boolean hasPurchase = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchaseHistoryRecordList != null) {
                        for (final PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                            try {
                                final Purchase pur = new Purchase(purchase.getOriginalJson(), purchase.getSignature());
                                if (pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Log.e(TAG, "OriginalJson:" + pur.getOriginalJson());
                                    Log.e(TAG, "Signature:" + pur.getSignature());
                                    Log.e(TAG, "isAcknowledged:" + pur.isAcknowledged());
                                    // Only unacknowledged items count toward the reported result
                                    // and are sent for verification; acknowledged ones are only
                                    // logged.
                                    if (!pur.isAcknowledged()) {
                                        hasPurchase = true;
                                        Security.verifyPurchase(mActivity, pur.getSku(), pur.getOriginalJson(), pur.getSignature(), new BusinessCallback() {
                                            @Override
                                            public void onResult(BusinessResult businessResult) {
                                                if(businessResult.getResultCode() == BusinessResult.BUSINESS_SUCCESS){
                                                    consumePurchase(pur, consumeQuery);
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The listener hears whether anything was sent for verification, without
                    // waiting for the consumption results, and a failed verification is not
                    // reported to it.
                    if (hasPurchase) {
                        if(mCustomQueryPurchaseListener != null) {
                            mCustomQueryPurchaseListener.onQueryPurchaseSuccess(true);
                        }
                    } else {
                        if(mCustomQueryPurchaseListener != null) {
                            mCustomQueryPurchaseListener.onQueryPurchaseSuccess(false);
                        }
                    }
                }else {
                    if(mCustomQueryPurchaseListener != null) {
                        mCustomQueryPurchaseListener.onQueryPurchaseFailed(false);
                    }
                }
            }
        });
    }

    /**
     * 消耗处理
     */
    private void consumePurchase(final Purchase purchase, final int scene) {
        // Consuming by purchase token makes the product purchasable again; the developer payload
        // is copied from the purchase.
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        consumeParams.setDeveloperPayload(purchase.getDeveloperPayload());
        Log.e(TAG, "do consumePurchase");
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.e(TAG, "onConsumeResponse, code=" + billingResult.getResponseCode());
                Log.e(TAG, "onConsumeResponse, purchaseToken=" + purchaseToken);
                // Code 0 is the OK response. Success and failure are both forwarded only for the
                // SKU recorded by launchBillingFlow, and the record is then cleared so a repeated
                // response cannot notify twice.
                if (billingResult.getResponseCode() == 0) {
                    Log.e(TAG, "onConsumeResponse,code=BillingResponseCode.OK");
                    if (mConsumeResponseListener != null && purchase.getSku().equals(consumedProductId)) {
                        mConsumeResponseListener.onResp(true);
                        consumedProductId = "";
                    }
                } else {
                    Log.e(TAG, "onConsumeResponse=getDebugMessage==" + billingResult.getDebugMessage());
                    if (mConsumeResponseListener != null && purchase.getSku().equals(consumedProductId)) {
                        mConsumeResponseListener.onResp(false);
                        consumedProductId = "";
                    }
                }
            }
        });
    }

    /**
     * Acknowledges without consuming; the outcome is only logged and no listener is told.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Acknowledge purchase success");
                } else {
                    Log.e(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
                }
            }
        };
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * @param detailsResponseListener 因为在拉起支付之前需要查询商品信息并验证是否可以支付，如果验证失败则不弹起支付
     */
    public void launchBillingFlow(final String productId, final Activity activity, final CustomReponseListener detailsResponseListener) {
        // Recorded before the lookup so that purchase and consume results for this product can be
        // recognised, even though they arrive through separate callbacks.
        consumedProductId = productId;
        List<String> skuList = new ArrayList<>(); // 配置需要查询的商品ID，储存在List里面进行批量查询
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
//查询内购所有商品信息，还有另一类订阅BillingClient.SkuType.SUBS
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        // The flow is launched from inside the lookup callback, and detailsResponseListener hears
        // only failures (an error code or an empty list), never success.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                Log.e(TAG, "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode() + ",skuDetailsList.size=" + (skuDetailsList == null ? 0 : skuDetailsList.size()));
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 有可能查询了一类产品，没有查询到，List为空
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        // A flow is started for each returned detail, and the request holds one
                        // ID. A launch error is only logged here and not passed to
                        // detailsResponseListener.
                        for (SkuDetails skuDetail : skuDetailsList) {
                            // 查询产品ID、价格、类型
                            String sku = skuDetail.getSku();
                            String price = skuDetail.getPrice();
                            String type = skuDetail.getType();
                            Log.e(TAG, "Sku=" + sku + ",price=" + price + ",type=" + type);
                            // 拉起支付
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail)
                                    .build();
                            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
                            int responseCode = result.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                Log.e(TAG, "Success to start Google Pay");
                            } else {
                                Log.e(TAG, "LaunchBillingFlow Fail,code=" + responseCode);
                            }
                        }
                    } else {
                        Log.e(TAG, "skuDetailsList is empty.");
                        detailsResponseListener.onResp(false);
                    }
                } else {
                    Log.e(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                    detailsResponseListener.onResp(false);
                }
            }
        });
    }

    /**
     * Disconnects only when the client exists and is ready; otherwise the call does nothing.
     */
    public void endConnection() {
        if (billingClient != null) {
            if (billingClient.isReady() == true) {
                billingClient.endConnection();
                endConnection = true;
            }
        }
    }
}
