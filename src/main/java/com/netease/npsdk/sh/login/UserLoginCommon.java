/*
 * Runs the prompts that follow a successful login, with goOn as the hub. The region dialog sets
 * the country and calls goOn, and goOn shows the EU data-collection dialog while its flag is 0.
 * After that, goOn reports a silent login at once, or hands over to ProtocolManager, or moves to
 * showAnnouncement. showAnnouncement either shows NeAnnouncementFragment or reports success right
 * away. The steps share state through UserInfo's country, the SpUtils collect flag and
 * SharedPreferences files keyed by user id.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.sh.tool.SpUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The steps after a login succeeds: region, data-collection declaration and announcement.
 */
public class UserLoginCommon {
    /** Asks the player's region (saved on the server with the account), then goes on with the chain. */
    public static void showRegionSelect(final Activity activity) {
        // getISOCountries returns two-letter codes; names is filled in parallel, so the tapped
        // index picks both the label and its code.
        final String[] codes = Locale.getISOCountries();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // A Locale with an empty language and only a country gives that country's name in the
            // device's default display language.
            names[i] = new Locale("", codes[i]).getDisplayCountry();
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "ne_sh_login_region"))
                .setCancelable(false)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The country is stored locally first, so goOn's EU check sees it at once
                        // without waiting for the server.
                        UserInfo.setCountry(codes[which]);
                        try {
                            // The upload's result is ignored, since both callbacks are empty, so a
                            // failed post never blocks the login.
                            HttpUtils.acAgentHttpPostAsync("/user/setCountry",
                                    new JSONObject().put("country", codes[which]).toString(), new HttpCallback() {
                                        @Override
                                        public void onNetworkSuccess(String json) {
                                        }

                                        @Override
                                        public void onNetworkFailure(String errMsg) {
                                        }
                                    });
                        } catch (JSONException e) {
                            // Only building the JSON body can throw here; the local country stays
                            // set and the chain still goes on.
                            e.printStackTrace();
                        }
                        // Runs straight after the post is started, not when it finishes.
                        goOn(activity);
                    }
                })
                .show();
    }

    /** Asks an EU player to accept the data collection; refusing fails the login. */
    public static void showCollectDeclare(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "ne_sh_login_collect_title"))
                .setMessage(ResourceUtils.getString(activity, "ne_sh_login_collect"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(activity, "ne_sh_login_agree"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Flag 1 records the consent; goOn then moves past the declaration because
                        // the flag is no longer 0.
                        SpUtils.setCollectDeclareFlag(activity, 1);
                        goOn(activity);
                    }
                })
                .setNegativeButton(ResourceUtils.getString(activity, "ne_sh_login_refuse"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A refusal reports a CANCLE_USERPROTOCOL failure and broadcasts close
                        // requests. goOn is never called, so the chain ends here.
                        WelsalixLoginUtils.doLoginFailedResults(activity, NPConst.CANCLE_USERPROTOCOL);
                        activity.sendBroadcast(new Intent("ExitFragment_" + IUtils.getMiddleAppid()));
                        WelsalixLoginUtils.sendWXCloseBroadcast(activity);
                    }
                })
                .show();
    }

    /** The rest of the chain after the region or the declaration, as WelsalixLoginUtils runs it. */
    private static void goOn(Activity activity) {
        // The declaration comes before every other step. It is asked only while the country counts
        // as EU for isEuropeUnionCountry and the flag is still 0.
        if (ToolUtils.isEuropeUnionCountry(UserInfo.getCountry()) && SpUtils.getCollectDeclareFlag(activity) == 0) {
            showCollectDeclare(activity);
        } else if (LoginInfo.isSilentLogin()) {
            // A silent login reports success straight away with a null user, skipping the
            // agreement and the announcement.
            WelsalixLoginUtils.doLoginSuccessResults(activity, null);
        } else if (!ProtocolManager.showAgreementPrivacy(activity)) {
            // When showAgreementPrivacy returns true, goOn stops here and the announcement is not
            // shown from this method.
            showAnnouncement(activity, null);
        }
    }

    /**
     * Shows the announcement, which reports the login when closed, or reports it now: the same
     * decision as NeUserPolicyFragment's (a forced showing, a new version, then by type: 1 once a
     * day, 2 always, 3 until closed for good).
     */
    public static void showAnnouncement(Context context, NPUserInfo userInfo) {
        // Every preference below is keyed by this user id, so each account keeps its own
        // announcement state.
        String uid = String.valueOf(UserInfo.getUserId());
        SharedPreferences announcement = context.getSharedPreferences("Announcement", Context.MODE_PRIVATE);
        SharedPreferences time = context.getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
        boolean show;
        // A stored false forces one showing; it is reset to true at once, so the force works once.
        // A missing key reads as true, meaning no force.
        if (!announcement.getBoolean(uid, true)) {
            announcement.edit().putBoolean(uid, true).apply();
            show = true;
        } else if (LoginInfo.mAnnouncementVersion != -1 && LoginInfo.mAnnouncementVersion
                != context.getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE).getLong(uid, -1)) {
            show = true;
        } else if (LoginInfo.mAnnouncementType == 1) {
            // Type 1 passes the last show time (0 if never shown) and now to isYeasterDay; the
            // time is saved only when the announcement is shown.
            show = ToolUtils.isYeasterDay(time.getLong(uid, 0), System.currentTimeMillis());
            if (show) {
                time.edit().putLong(uid, System.currentTimeMillis()).apply();
            }
        } else if (LoginInfo.mAnnouncementType == 3) {
            // Type 3 keeps showing until the "closeAnnount" entry for this uid is true.
            show = !context.getSharedPreferences("closeAnnount", Context.MODE_PRIVATE).getBoolean(uid, false);
        } else {
            // Type 2 always shows; type 0 or any other value never shows here.
            show = LoginInfo.mAnnouncementType == 2;
        }
        if (show) {
            // The cast needs an Activity whenever the announcement is shown; a plain Context would
            // throw ClassCastException.
            new NeAnnouncementFragment().show(((Activity) context).getFragmentManager(), "NeAnnouncementFragment");
        } else {
            // With nothing to show, the login is reported now; goOn passes a null userInfo.
            WelsalixLoginUtils.doLoginSuccessResults(context, userInfo);
        }
    }
}
