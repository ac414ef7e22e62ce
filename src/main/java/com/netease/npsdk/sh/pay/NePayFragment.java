/*
 * Adds one button per id in LoginInfo.mListPayTypes. A click closes the chooser, then either
 * starts that channel with NPPayCenter.payWith or reports payFail(2, "pay cancel") for the close
 * button. A static Smart2Pay listener forwards that channel's outcome to NPPayCenter's current pay
 * listener, which is looked up at call time.
 */
package com.netease.npsdk.sh.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.pay.smart2pay.NPSmart2PayListener;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The pay-type chooser of LoginInfo.mListPayTypes: one button a type (its PayConst id as tag);
 * a choice runs that channel in NPPayCenter, closing the chooser cancels the payment (code 2).
 */
public class NePayFragment extends BaseFragment {
    /** Smart2Pay's outcome, heard by NeSmart2PayActivity, goes to the pay listener. */
    private static NPSmart2PayListener nps2pListener = new NPSmart2PayListener() {
        @Override
        public void onSuccess(int code, String msg) {
            // The success code is dropped; only the message is passed to paySuccess.
            NPPayCenter.instance().getPayListener().paySuccess(msg);
        }

        @Override
        public void onFail(int code, String msg) {
            NPPayCenter.instance().getPayListener().payFail(code, msg);
        }
    };

    /**
     * Returns the one static instance, shared by every chooser.
     */
    public static NPSmart2PayListener getNPS2PListener() {
        return nps2pListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Activity activity = getActivity();
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(activity, "ne_sh_pay_fragment"), container);
        rootView.findViewById(ResourceUtils.getResourceId(activity, "pay_close")).setOnClickListener(this);
        LinearLayout types = rootView.findViewById(ResourceUtils.getResourceId(activity, "pay_types"));
        for (Integer type : LoginInfo.mListPayTypes) {
            Button button = new Button(activity);
            // Looks up the string "ne_sh_pay_type_" plus the id; for example, id 3 gives
            // "ne_sh_pay_type_3". A result of 0 means no such string exists, so the generic web
            // label is used.
            int nameId = activity.getResources().getIdentifier("ne_sh_pay_type_" + type, "string", activity.getPackageName());
            button.setText(nameId != 0 ? activity.getString(nameId) : ResourceUtils.getString(activity, "ne_sh_pay_type_web"));
            // The Integer tag is how onNoDoubleClick tells a pay button from the close button.
            button.setTag(type);
            button.setOnClickListener(this);
            types.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return rootView;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The activity is taken before the dismiss, so payWith gets it even after the fragment has
        // closed.
        Activity activity = getActivity();
        dismissAllowingStateLoss();
        if (v.getTag() instanceof Integer) {
            NPPayCenter.instance().payWith(activity, (Integer) v.getTag());
        } else {
            // Only the close button lacks an Integer tag, so closing the chooser reports a cancel
            // with code 2.
            NPPayCenter.instance().getPayListener().payFail(2, "pay cancel");
        }
    }
}
