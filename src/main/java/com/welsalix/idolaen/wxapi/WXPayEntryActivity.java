/*
 * Receives the result of a payment started elsewhere and closes itself once that result is known.
 * onCreate and onNewIntent hand the incoming intent to the IWXAPI instance, which calls back onReq
 * or onResp. For a pay-type response, success is reported to the shared pay listener and broadcast
 * as "WX_HOME"; any other error code broadcasts a close action keyed by the middle app id. Every
 * pay result path, and every button in the result screens, ends in finish(). initView fills a
 * result screen from NomOrderInfo and the host app's icon and label, and the show methods switch
 * between its panels.
 */
package com.welsalix.idolaen.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NomOrderInfo;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.pay.NPPayListener;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,
        View.OnClickListener {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Created in onCreate with WXfg.APPID; onNewIntent calls handleIntent on it, so onCreate must
     * have run first.
     */
    private IWXAPI api;

    private LinearLayout llPayChannel;                  //最外层布局
    private LinearLayout llPayLoading;                  //支付等待布局
    private LinearLayout llPaySuccess;                  //支付成功布局
    private LinearLayout llPayFialed;                   //支付失败布局
    private Button btnBackGame;                         //返回游戏
    private Button btnPaySuccessBackGame;               //返回游戏
    private Button btnPayFailedBackGame;                //返回游戏
    private TextView tvPayAmount;                       //支付金额
    private TextView tvProductName;

    private ImageView ivGameIcon;                       //游戏icon
    private ImageView ivBack;

    private TextView tvGameName;                        //游戏名称
    private Drawable appIcon;
    private String appName;

    /**
     * Fetched once from NPPayCenter in onCreate; onResp reports a successful payment through it.
     */
    private NPPayListener payListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.setDebug(true);
        setFullScreen(true);

        // Both fields are assigned before handleIntent, because handleIntent dispatches to onResp,
        // which reads payListener.
        payListener = NPPayCenter.instance().getPayListener();
        api = WXAPIFactory.createWXAPI(this, WXfg.APPID);

        api.handleIntent(getIntent(), this);

    }

    @SuppressLint("NewApi")
    private void initView() {
        llPayChannel = findViewById(ResourceUtils.getResourceId(this, "sdk_pay_button"));
        llPayLoading = findViewById(ResourceUtils.getResourceId(this, "pay_loading"));
        llPaySuccess = findViewById(ResourceUtils.getResourceId(this, "pay_success"));
        llPayFialed = findViewById(ResourceUtils.getResourceId(this, "pay_failed"));

        btnBackGame = findViewById(ResourceUtils.getResourceId(this, "back_game"));
        btnPaySuccessBackGame = findViewById(ResourceUtils.getResourceId(this, "pay_success_back_game"));
        btnPayFailedBackGame = findViewById(ResourceUtils.getResourceId(this, "pay_failed_back_game"));

        tvPayAmount = findViewById(ResourceUtils.getResourceId(this, "pay_amount"));

        ivGameIcon = findViewById(ResourceUtils.getResourceId(this, "game_icon"));

        ivBack = findViewById(ResourceUtils.getResourceId(this, "back"));

        tvGameName = findViewById(ResourceUtils.getResourceId(this, "game_name"));
        tvProductName=findViewById(ResourceUtils.getResourceId(this, "product_name"));

        btnBackGame.setOnClickListener(this);
        btnPaySuccessBackGame.setOnClickListener(this);
        btnPayFailedBackGame.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // The fee is divided by 100 and printed with two decimals, e.g. 1999 gives "19.99"; the
        // float cast keeps the fraction, where integer division would give 19.
        String payAmount = String.format("%.2f", ((float) NomOrderInfo.getTotalFee() / 100));

        tvPayAmount.setText(payAmount);

        String productName=NomOrderInfo.getProductName();
        tvProductName.setText(productName);
        //显示游戏信息
        getAppInfo();
        // appIcon and appName stay null when getAppInfo could not read them.
        ivGameIcon.setBackground(appIcon);
        tvGameName.setText(appName);
    }

    /**
     * 读取宿主应用信息
     */
    private void getAppInfo() {
        // Any failure, such as the package lookup throwing, is printed and ignored, leaving
        // appIcon and appName as they were.
        try {
            String pkgName = this.getPackageName();
            if (pkgName != null) {
                // 应用程序包管理器
                PackageManager pm = this.getPackageManager();

                ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
                // 应用程序信息说明
                appIcon = appInfo.loadIcon(pm);
                appName = appInfo.loadLabel(pm).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示支付成功按钮
    private void showPaySuccessView() {
        // Each show method hides every other panel, so exactly one of the four is visible
        // afterwards.
        llPayChannel.setVisibility(View.GONE);
        llPayLoading.setVisibility(View.GONE);
        llPaySuccess.setVisibility(View.VISIBLE);
        llPayFialed.setVisibility(View.GONE);
    }

    private void showPayFailedView() {
        llPayChannel.setVisibility(View.GONE);
        llPayLoading.setVisibility(View.GONE);
        llPaySuccess.setVisibility(View.GONE);
        llPayFialed.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        // IDs are resolved by name through ResourceUtils on every click rather than through R
        // constants; every matched button closes the activity.
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(WXPayEntryActivity.this, "back")) {//返回按钮
            finish();
        } else if (id == ResourceUtils.getResourceId(WXPayEntryActivity.this, "back_game")) {
            //返回游戏
            finish();
        } else if (id == ResourceUtils.getResourceId(WXPayEntryActivity.this, "pay_success_back_game")) {
            //支付成功，返回游戏
            finish();
        } else if (id == ResourceUtils.getResourceId(WXPayEntryActivity.this, "pay_failed_back_game")) {
            //支付失败，返回游戏
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this delivery rather than the
        // one that first started the activity.
        setIntent(intent);

        // The result is true when the intent carried a message the API could dispatch; it is only
        // logged.
        boolean result = api.handleIntent(intent, this);
        LogHelper.log("result+++++++++" + result);

    }


    /**
     * Requests coming from the WX side need no handling here.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogHelper.log("onPayFinish, WXPayErrCode = " + resp.errCode);

        // 5: pay response type
        if (resp.getType() == 5 && NPSDKHelper.payListener != null) {
            // errCode 0 is success; every other code takes the failure branch.
            if (resp.errCode == 0) {
                 payListener.paySuccess("wxpay success.");
                //发送广播
                Intent intent = new Intent();
                // Notifies any receiver registered for "WX_HOME" that the payment went through.
                intent.setAction("WX_HOME");
                sendBroadcast(intent);

                finish();
            } else {
                Intent intent_close = new Intent();
                // The action name ends with the middle app id, so only receivers registered for
                // that exact id get the close signal.
                intent_close.setAction("close_wx_pay_" + IUtils.getMiddleAppid());
                sendBroadcast(intent_close);

                // Code -2 and every other failure code both just close the activity once the close
                // broadcast has gone out.
                switch (resp.errCode) {
                    case -2:
                        //用户退出支付
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
            }
        }
    }

}
