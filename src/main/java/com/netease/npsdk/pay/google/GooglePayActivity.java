/*
 * Runs one Google Play in-app purchase for the OrderInfo in the intent and reports the outcome
 * through broadcasts whose actions end in IUtils.getMiddleAppid(). On creation it first settles
 * stored purchased items through the MyBillingImpl singleton and starts a billing flow only when
 * none exist. It then registers listeners for purchase and consumption results. The static
 * isSuccess flag is shared with MyBillingImpl, which sets it when a purchase arrives; onDestroy
 * reads it to decide whether to broadcast failure, and clears both listeners on the singleton.
 */
package com.netease.npsdk.pay.google;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.netease.npsdk.base.OrderInfo;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class GooglePayActivity extends BaseActivity {
    private OrderInfo mOrderInfo;
    private MyBillingImpl billingImpl;

    /**
     * Static so MyBillingImpl can mark the purchase done; reset at each onCreate so an earlier
     * payment cannot suppress this one's failure broadcast.
     */
    public static boolean isSuccess;
    private boolean paySuccess;
    static final String TAG = GooglePayActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        isSuccess = false;
        doGooglePay();
    }

    private void doGooglePay() {
        billingImpl = MyBillingImpl.getInstance();
        // Without a connected billing service the activity shows a toast and closes, and onDestroy
        // then broadcasts failure.
        if (MyBillingImpl.getInstance().isServiceConnected()) {
            Security.sIndex = 1;
            boolean hasInventory = billingImpl.queryPurchases();  //在支付请求之前先查询一次查询数据库中是否有未消耗的商品，如果有就消耗掉
            if (!hasInventory) {
                onPay();
            }
            billingImpl.setPurchasesUpdatedListener(new MyBillingImpl.CustomReponseListener() {//在"消耗"前做一次处理，验证是否确认支付成功，以确保针对这次支付做处理
                @Override
                public void onResp(boolean isSuccess) {
                    // On success it broadcasts exit and success but keeps the activity open,
                    // leaving closing to the consumption listener; on failure it broadcasts
                    // failure and closes.
                    if (isSuccess) {
                        GooglePayActivity.isSuccess = true;
                        android.util.Log.d(TAG, "Purchases successful");
                        Intent intent = new Intent();
                        sendBroadcast(new Intent("ExitFragment_" + IUtils.getMiddleAppid()));
                        intent.setAction("Google_" + IUtils.getMiddleAppid());
                        sendBroadcast(intent);
                    } else {
                        android.util.Log.d(TAG, "Purchase failed.");
                        Intent intent = new Intent();
                        intent.setAction("Google_Fail" + IUtils.getMiddleAppid());
                        sendBroadcast(intent);
                        finish();
                    }
                }
            });

            // Consumption is the final step: success sends the exit and success broadcasts,
            // failure sends the failure broadcast, and both close the activity.
            billingImpl.setConsumeResponseListener(new MyBillingImpl.CustomReponseListener() {
                @Override
                public void onResp(boolean isSuccess) {
                    if (isSuccess) {
                        GooglePayActivity.isSuccess = true;
                        android.util.Log.d(TAG, "Consumption successful. Provisioning.");
                        Intent intent = new Intent();
                        sendBroadcast(new Intent("ExitFragment_" + IUtils.getMiddleAppid()));
                        intent.setAction("Google_" + IUtils.getMiddleAppid());
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("Google_Fail" + IUtils.getMiddleAppid());
                        sendBroadcast(intent);
                        finish();
                    }
                }
            });
        } else {
            Toast.makeText(this, ResourceUtils.getString(this, "toastmsg_google_play_service_error"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Stores the order's JSON in GoogleConfigs, then launches the flow for the order's product ID,
     * which the billing singleton records to match later results against.
     */
    public void onPay() {
        LogHelper.log("mOrderInfo" + mOrderInfo.toOrderJson());
        GoogleConfigs.getInstance(this).addOerderInfo(mOrderInfo.toOrderJson());  //增加订单信息
        billingImpl.launchBillingFlow(mOrderInfo.getProductId(), this, new MyBillingImpl.CustomReponseListener() {
            @Override
            public void onResp(boolean isSuccess) {// sku查询失败，则直接关闭Activity
                // Skipped once isSuccess is set, so a purchase that already completed is not cut
                // short.
                if (!GooglePayActivity.isSuccess) {
                    LogHelper.log("launchBillingFlow false");
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Any destruction without a recorded success is announced as failure here, even if a
        // listener already broadcast the same failure.
        if (!isSuccess) {
            LogHelper.log("onDestroy++++++++" + isSuccess);
            Intent intent = new Intent();
            intent.setAction("Google_Fail" + IUtils.getMiddleAppid());
            sendBroadcast(intent);
        }
        // Clearing the listeners stops the shared singleton from calling into this destroyed
        // activity.
        billingImpl.setPurchasesUpdatedListener(null);
        billingImpl.setConsumeResponseListener(null);
        super.onDestroy();
    }
}
