/*
 * Runs an Alipay payment through Smart2Pay behind a loading dialog and passes the outcome on to
 * the SDK's payment listeners. onCreate starts the payment through NPSmart2Pay and passes this
 * activity along, and this activity also implements the Smart2Pay PaymentManager event callbacks.
 * Those callbacks dismiss the dialog, close the activity and report through the listener held by
 * NePayFragment. The listener given to pay() forwards its result to NPPayCenter's pay listener on
 * the UI thread.
 */
package com.netease.npsdk.sh.pay;

import android.content.Intent;
import android.os.Bundle;

import com.netease.npsdk.base.PayConst;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.pay.smart2pay.NPSmart2Pay;
import com.netease.npsdk.pay.smart2pay.NPSmart2PayListener;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.smart2pay.sdk.PaymentManager;
import com.smart2pay.sdk.models.Payment;

import java.util.HashMap;

public class NeSmart2PayActivity extends BaseActivity implements PaymentManager.PaymentManagerEventListener {
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown before the layout is set and stays up until a failure or
        // payment-event callback dismisses it.
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_smart2pay_layout"));

        LogHelper.log("smart2pay alipay 1");

        NPSmart2Pay.instance().pay(this, PayConst.SMART2_ALIPAY, Payment.PaymentProvider.ALIPAY, new NPSmart2PayListener() {
            @Override
            public void onSuccess(int code, final String msg) {
                // The result is posted so the pay listener runs on the UI thread; unlike onFail,
                // this path neither dismisses the dialog nor finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NPPayCenter.instance().getPayListener().paySuccess(msg);
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                // The dialog is dismissed only while isActive() reports true and the dialog was
                // created.
                if (isActive() && mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                NeSmart2PayActivity.this.finish();
                // Failure is reported with code 3 and the message received from the payment layer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 支付失败
                        NPPayCenter.instance().getPayListener().payFail(3, msg);
                    }
                });
            }
        });
    }

    @Override
    public void onPaymentFailure(Payment payment) {
        LogHelper.log("NPSmart2Pay onPaymentFailure. Payment failed from: " + payment.getType());

        if (isActive() && mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        NeSmart2PayActivity.this.finish();
        NePayFragment.getNPS2PListener().onFail(3, "NPSmart2Pay onPaymentFailure.");
    }

    @Override
    public void onPaymentSuccess(Payment payment, HashMap<String, Object> body) {
        LogHelper.log("NPSmart2Pay onPaymentSuccess. Payment successful from : " + payment.getType());

        if (isActive() && mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        Intent intent = new Intent();
        // The action carries the app id from IUtils, so only receivers registered for this app's
        // ExitFragment action get it.
        intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
        sendBroadcast(intent);

        NeSmart2PayActivity.this.finish();

        // Success is reported with code 0 after finishing, while the failure callback above uses
        // code 3.
        NePayFragment.getNPS2PListener().onSuccess(0, "NPSmart2Pay onPaymentSuccess.");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
