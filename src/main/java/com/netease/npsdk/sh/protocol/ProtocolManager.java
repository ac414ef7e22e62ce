/*
 * Decides at login whether the user must accept updated terms or an updated privacy policy and, if
 * so, opens the matching dialog. It compares the acceptance versions stored by
 * NeUserProtocolFragment and NeUserPolicyFragment with the versions in LoginInfo. The terms are
 * checked first; the privacy policy is checked only when the terms are current.
 */
package com.netease.npsdk.sh.protocol;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.SpUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;

public class ProtocolManager {

        /**
         * Returns true only when a dialog was queued. It returns false for a null activity, an
         * exempt EU user, an up-to-date user or an empty URL.
         */
        public static boolean showAgreementPrivacy(Activity context) {
            if (context == null) {
                return false;
            } else {
                SharedPreferences sp = context.getSharedPreferences("AgreeUserProtocol", Context.MODE_PRIVATE);
                // The default -1 means the user never agreed, so any version of 0 or more counts
                // as new; for example, stored -1 against current 1 shows the terms dialog.
                long lastProtocolVersion = sp.getLong(String.valueOf(UserInfo.getUserId()), -1);
                SharedPreferences sp_privacy = context.getSharedPreferences("AgreeUserPrivacy", Context.MODE_PRIVATE);
                long lastPrivacyVersion = sp_privacy.getLong(String.valueOf(UserInfo.getUserId()),-1);
                LogHelper.log("lastAgreeMentVersion = " + lastProtocolVersion);
                LogHelper.log("currentAgreeMentVersion = " + LoginInfo.mAgreeMentVersion);
                LogHelper.log("lastPrivacyVersion = " + lastPrivacyVersion);
                LogHelper.log("currentPrivacyVersion = " + LoginInfo.mPrivacyVersion);
                //欧盟国家
                if(LoginInfo.privacyFlag==1 &&( !TextUtils.isEmpty(UserInfo.getCountry()) && ToolUtils.isEuropeUnionCountry(UserInfo.getCountry()) && SpUtils.getCollectDeclareFlag(context)!=0 )){
                    return false;
                }
                // The comparison is strictly less-than: a stored version equal to or above the
                // server's shows nothing here and moves on to the privacy check.
                if (lastProtocolVersion < LoginInfo.mAgreeMentVersion) {
                    if (TextUtils.isEmpty(LoginInfo.mAgreeMentUrl)) {
                        return false;
                    } else {
                        NeUserProtocolFragment userProtocolFragment = new NeUserProtocolFragment();
                        Bundle args = new Bundle();
                        args.putString("userId", String.valueOf(UserInfo.getUserId()));
                        userProtocolFragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = context.getFragmentManager()
                                .beginTransaction();
                        fragmentTransaction.add(userProtocolFragment, "NeUserProtocolFragment");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }else if(lastPrivacyVersion < LoginInfo.mPrivacyVersion){
                    if (TextUtils.isEmpty(LoginInfo.mPrivacyUrl)) {
                        return false;
                    } else {
                        NeUserPolicyFragment userPolicyFragment = new NeUserPolicyFragment();
                        Bundle args = new Bundle();
                        args.putString("userId", String.valueOf(UserInfo.getUserId()));
                        userPolicyFragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = context.getFragmentManager()
                                .beginTransaction();
                        fragmentTransaction.add(userPolicyFragment, "NeUserProtocolFragment");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        }

}
