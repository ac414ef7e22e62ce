/*
 * Shows the privacy-policy dialog, records the user's acceptance, and then either opens an
 * announcement dialog or reports login success. onCreateView reads the "userId" and "verify_code"
 * arguments and blocks back-key and outside-touch dismissal. It then calls initView, which picks
 * the web page and logo and wires both buttons to onClick. On agree outside verify-code mode,
 * onClick stores the accepted privacy version per user in "AgreeUserPrivacy", which
 * ProtocolManager compares on later logins, then runs the announcement decision. On cancel it
 * reports a failed login and sends exit broadcasts; in verify-code mode either button only
 * dismisses.
 */
package com.netease.npsdk.sh.protocol;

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
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserPolicyFragment extends BaseFragment {
    private Button btn_agree, btn_cancle;
    private String uid="";
    /**
     * Set from the "verify_code" argument; when true, both buttons only dismiss the dialog, with
     * no preference writes or login results. A caller that omits the key, as
     * NeUserProtocolFragment does, gets false from Bundle.getBoolean.
     */
    private boolean isVerifyCode=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogHelper.log("NeUserProtocolFragment onCreateView");
        View contentView = inflater.inflate(
                ResourceUtils.getLayoutId(getActivity(), "ne_sh_policy_fragment"), container);

        // Outside touches are ignored and the key listener below consumes every back-key event, so
        // the two buttons are the only way to close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode==KeyEvent.KEYCODE_BACK;
            }
        });
        // Read before initView runs; the fragment must be created with an arguments Bundle or this
        // dereference fails.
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
        LogHelper.log("version+++++++++"+ToolUtils.getPrivacyVersion(getActivity()));
        LogHelper.log("version1+++++++++"+ LoginInfo.mPrivacyVersion);
        // The server URL is loaded only when it is non-empty and ToolUtils.getPrivacyVersion
        // differs from LoginInfo.mPrivacyVersion; otherwise the bundled asset page is shown. For
        // example, stored 3 and current 4 load the remote page, while equal versions or an empty
        // URL fall back to the asset.
        if (!TextUtils.isEmpty(LoginInfo.mPrivacyUrl) && ToolUtils.getPrivacyVersion(getActivity()) != LoginInfo.mPrivacyVersion) {
            LogHelper.log("web+++++++++");
            web.loadUrl(LoginInfo.mPrivacyUrl);
        } else {
            LogHelper.log("web+++++++++1");
            web.loadUrl("file:///android_asset/ne_sh_user_privacy.html");
        }
        ImageView imIcon=contentView.findViewById(ResourceUtils.getResourceId(getActivity(), "icon"));
        // LoginInfo.isWestern is cast to int: values 1 to 6 make the icon visible with a specific
        // drawable, 7 hides it but keeps its space, and any other value leaves the layout's own
        // visibility and background.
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
        // Both buttons report to this fragment's onClick, which tells them apart by resource id.
        btn_agree.setOnClickListener(this);
        btn_cancle = contentView.findViewById(ResourceUtils.getResourceId(
                        getActivity(), "btn_cancle"));
        btn_cancle.setOnClickListener(this);
    }

    /**
     * Stores version under the user id key in "AgreeUserPrivacy"; commit() writes synchronously,
     * so the next showAgreementPrivacy call sees it and skips this dialog for that version.
     */
    public void modifyAgreeStatus(String userId, long version) {

        SharedPreferences sp = getActivity().getSharedPreferences("AgreeUserPrivacy", Context.MODE_PRIVATE);
        sp.edit().putLong(userId, version).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            if(!isVerifyCode){
                // Acceptance is saved first, whichever announcement branch follows.
                modifyAgreeStatus(uid, LoginInfo.mPrivacyVersion);
                // Built from the current UserInfo and used only by the login-success calls below;
                // branches that show an announcement leave it unused.
                NPUserInfo loginInfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),UserInfo.getSessionId(),UserInfo.getExtend());
                // 公告的弹出逻辑
                SharedPreferences spAnnouncement = getActivity().getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                // Defaults to true when nothing is stored, so this first branch runs only when
                // false is stored for the user; the flag is reset to true before the announcement
                // is shown.
                boolean showAnnouncement = spAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), true);
                if (!showAnnouncement) {
                    spAnnouncement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).commit();
                    //显示公告
                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                    announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                } else {
                    SharedPreferences spVersion = getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                    long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                    // Shows the announcement when the server version differs from the last one in
                    // "AnnouncementVersion" (default -1) and is not itself -1. For example, stored
                    // -1 and current 5 show it, while current -1 always falls through to the type
                    // switch.
                    if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
                        //版本号与之前的版本号不同，弹出公告
                        NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                        announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                    } else {
                        // mAnnouncementType picks the rule when no version change forces the
                        // announcement. Type 0 and unknown values finish login and close; 1 shows
                        // it when ToolUtils.isYeasterDay accepts the stored time; 2 always shows
                        // it; 3 shows it unless the user's "closeAnnount" flag is true.
                        switch (LoginInfo.mAnnouncementType) {
                            case 0:
                            default:
                                WelsalixLoginUtils.doLoginSuccessResults(getActivity(), loginInfo);
                                close();
                                break;
                            case 1:
                                SharedPreferences spTime = getActivity().getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                                // A missing entry yields 0, and the stored time is replaced with
                                // now only when the announcement is shown.
                                long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                if(ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
                                    spTime.edit().putLong(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis()).commit();
                                    //显示公告
                                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                    announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                }else{
                                    WelsalixLoginUtils.doLoginSuccessResults(getActivity(), loginInfo);
                                }
                                break;
                            case 2:
                                //显示公告
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                break;
                            case 3:
                                SharedPreferences spCloseAnnount = getActivity().getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                                // Defaults to false, so the announcement keeps appearing until
                                // true is stored for this user id.
                                boolean closeAnnount= spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                                if(!closeAnnount) {
                                    NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                    neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                }else{
                                    WelsalixLoginUtils.doLoginSuccessResults(getActivity(), loginInfo);
                                }
                                break;
                        }
                    }
                }

                // Every agree path ends by dismissing this dialog, including type 0 after close().
                dismissAllowingStateLoss();
            }else {
                dismissAllowingStateLoss();
            }
        } else if (id == ResourceUtils.getResourceId(getActivity(), "btn_cancle")) {
            //用户拒绝隐私协议
            if(!isVerifyCode){
                // Declining reports a login failure with CANCLE_USERPROTOCOL, then sends an exit
                // broadcast whose action includes IUtils.getMiddleAppid and a fixed "CLOSE_WX"
                // broadcast. Nothing is saved, so ProtocolManager will offer the dialog again.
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
