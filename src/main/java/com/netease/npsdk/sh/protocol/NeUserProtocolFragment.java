/*
 * Shows the terms-of-service dialog and, once it is accepted, chains straight into the
 * privacy-policy dialog. onCreateView and initView follow NeUserPolicyFragment but load the
 * agreement page and compare the agreement version. Agreeing outside verify-code mode saves
 * LoginInfo.mAgreeMentVersion per user in "AgreeUserProtocol", the store ProtocolManager checks,
 * and then opens NeUserPolicyFragment. Cancelling reports a failed login and sends exit
 * broadcasts.
 */
package com.netease.npsdk.sh.protocol;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserProtocolFragment extends BaseFragment implements View.OnClickListener{
    private Button btn_agree, btn_cancle;
    private String uid="";
    /**
     * Taken from the "verify_code" argument; when true, both buttons only dismiss the dialog.
     */
    private boolean isVerifyCode=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogHelper.log("NeUserProtocolFragment onCreateView");
        View contentView = inflater.inflate(
                ResourceUtils.getLayoutId(getActivity(), "ne_sh_user_protocol"), container);

        // Outside touches and every back-key event are swallowed, so only the buttons close the
        // dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode==KeyEvent.KEYCODE_BACK;
            }
        });
        // Requires an arguments Bundle; ProtocolManager supplies "userId" but not "verify_code",
        // which then reads as false.
        uid=getArguments().getString("userId");
        isVerifyCode=getArguments().getBoolean("verify_code");
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        LogHelper.log("NeUserProtocolFragment initView");
        WebView web = contentView.findViewById(ResourceUtils.getResourceId(
                getActivity(), "web"));
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        LogHelper.log("version+++++++++"+ToolUtils.getProtocolVersion(getActivity()));
        LogHelper.log("version1+++++++++"+ LoginInfo.mAgreeMentVersion);
        // The remote page loads only when mAgreeMentUrl is non-empty and
        // ToolUtils.getProtocolVersion differs from mAgreeMentVersion; otherwise the bundled asset
        // loads. For example, stored 2 and current 2 show the asset.
        if (!TextUtils.isEmpty(LoginInfo.mAgreeMentUrl) && ToolUtils.getProtocolVersion(getActivity()) != LoginInfo.mAgreeMentVersion) {
            LogHelper.log("web+++++++++");
            web.loadUrl(LoginInfo.mAgreeMentUrl);
        } else {
            LogHelper.log("web+++++++++1");
            web.loadUrl("file:///android_asset/ne_sh_user_protocol.html");
        }
        ImageView imIcon=contentView.findViewById(ResourceUtils.getResourceId(getActivity(), "icon"));
        // Uses the same logo table as the policy dialog: 1 to 6 pick drawables, 7 hides the icon,
        // and other values keep the layout default.
        switch ((int)LoginInfo.isWestern){
            case 1:
                imIcon.setVisibility(View.VISIBLE);
                imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo_l"));
                break;
            case 2:
                imIcon.setVisibility(View.VISIBLE);
                imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo"));
                break;
            case 3:
                imIcon.setVisibility(View.VISIBLE);
                imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_welsalix_game_l"));
                break;
            case 4:
                imIcon.setVisibility(View.VISIBLE);
                imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_welsalix_game_r"));
                break;
            case 5:
                imIcon.setVisibility(View.VISIBLE);
                imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo_1"));
                break;
            case 6:
                imIcon.setVisibility(View.VISIBLE);
                imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo"));
                break;
            case 7:
                imIcon.setVisibility(View.INVISIBLE);
                break;
        }
        btn_agree = contentView.findViewById(ResourceUtils.getResourceId(
                getActivity(), "btn_agree"));
        btn_agree.setOnClickListener(this);
        btn_cancle = contentView.findViewById(ResourceUtils.getResourceId(
                getActivity(), "btn_cancle"));
        btn_cancle.setOnClickListener(this);
    }

    /**
     * Writes synchronously to "AgreeUserProtocol" under the user id; showAgreementPrivacy stops
     * offering this dialog once the stored value is no longer below the current version.
     */
    public void modifyAgreeStatus(String userId, long version) {

        SharedPreferences sp = getActivity().getSharedPreferences("AgreeUserProtocol", Context.MODE_PRIVATE);
        sp.edit().putLong(userId, version).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            if(!isVerifyCode){
                modifyAgreeStatus(uid, LoginInfo.mAgreeMentVersion);
                // The policy dialog always follows an agreement here, whatever privacy version is
                // stored. Only "userId" is passed, so it runs with verify_code false and its own
                // agree button continues into the announcement logic.
                NeUserPolicyFragment userPolicyFragment = new NeUserPolicyFragment();
                Bundle args = new Bundle();
                args.putString("userId", String.valueOf(UserInfo.getUserId()));
                userPolicyFragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                // Uses the tag "NeUserProtocolFragment", the tag ProtocolManager uses for both
                // dialogs. commitAllowingStateLoss lets the transaction proceed even after the
                // activity has saved its state.
                fragmentTransaction.add(userPolicyFragment, "NeUserProtocolFragment");
                fragmentTransaction.commitAllowingStateLoss();
                // This dialog is dismissed only after the policy dialog's transaction is queued.
                dismissAllowingStateLoss();
            }else{
                dismissAllowingStateLoss();
            }
        } else if (id == ResourceUtils.getResourceId(getActivity(), "btn_cancle")) {
            //用户拒绝用户协议
            if(!isVerifyCode){
                // Handles a decline the same way as the policy dialog: the CANCLE_USERPROTOCOL
                // failure, the app-specific exit broadcast and "CLOSE_WX". Nothing is saved, so
                // the dialog returns on the next check.
                WelsalixLoginUtils.doLoginFailedResults(getActivity(), NPConst.CANCLE_USERPROTOCOL);
                Intent intent_exit=new  Intent();
                intent_exit.setAction("ExitFragment_"+ IUtils.getMiddleAppid());
                getActivity().sendBroadcast(intent_exit);
                Intent intent = new Intent();
                intent.setAction("CLOSE_WX");
                getActivity().sendBroadcast(intent);
            }
            dismissAllowingStateLoss();
        }
    }

}
