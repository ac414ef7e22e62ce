/*
 * Shows the login types offered in NeChangeAccountActivity as a grid and starts the chosen login.
 * onCreateView inflates the layout, sets one or two columns by screen orientation, and calls
 * initAccountList, which builds the list from LoginInfo and hands it, along with this fragment, to
 * SelectLoginTypeAdapter. A tap in the adapter comes back through doLogin, which either asks the
 * host activity to open a login page or starts the flow itself. The host reference is set in
 * onAttach and cleared in onDetach.
 */
package com.netease.npsdk.sh.profile.change;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.PageFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectLoginTypeFragment extends PageFragment
{
    /**
     * Host activity, cast in onAttach. Any other host type makes the cast throw
     * ClassCastException.
     */
    private NeChangeAccountActivity activity;

    private SelectLoginTypeAdapter mAdapter;

    private GridView mListView;

    private TextView mOtherLogin;

    public SelectLoginTypeFragment() {
    }

    /**
     * Both onAttach overloads store the host, because older platform releases call the Activity
     * form and newer ones the Context form.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NeChangeAccountActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (NeChangeAccountActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated with no parent; the returned view is attached to the container by
        // the fragment machinery.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_select_login_type_fragment"), null);

        mListView = view.findViewById(ResourceUtils.getResourceId(getActivity(), "listview"));
        // Two columns when NPUserCenter reports a landscape screen, otherwise one.
        mListView.setNumColumns(NPUserCenter.instance().isLandScreen() ? 2 : 1);
        // A transparent selector hides the grid's default press highlight.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        initAccountList();
        return view;
    }

    private void initAccountList() {
        // Copies the shared static LoginInfo.mListLoginTypes so that appending below leaves it
        // unchanged. A null static list gives an empty start.
        List<LoginType> loginTypes = new ArrayList<>();
        if (LoginInfo.mListLoginTypes != null) {
            for (LoginType type : LoginInfo.mListLoginTypes) {
                loginTypes.add(type);
            }
        }
        // Offer the login type that matches the current account, unless it is already listed
        LoginType addLoginType = null;
        // Only mType 0 and 3 add an entry, of type 1 and 3 respectively. For example, mType 0 with
        // listed types [5, 7] gives [5, 7, 1], while [1, 5] stays unchanged because type 1 is
        // already present.
        if (LoginInfo.mType == 0) {
            addLoginType = new LoginType();
            addLoginType.setType(1);
        } else if (LoginInfo.mType == 3) {
            addLoginType = new LoginType();
            addLoginType.setType(3);
        }
        if (addLoginType != null) {
            boolean isRepeatType = false;
            for (LoginType loginType : loginTypes) {
                if (loginType.getType() == addLoginType.getType()) {
                    isRepeatType = true;
                    break;
                }
            }
            if (!isRepeatType) {
                loginTypes.add(addLoginType);
            }
        }

        // The fragment passes itself so the adapter's click listener can call doLogin.
        mAdapter = new SelectLoginTypeAdapter(getActivity(), this, loginTypes);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Called from the adapter's tap handler with the row's type. Types 1 and 3 ask the host to
     * open its phone or email page with a null argument. Type 7 starts WeiXinLogin with
     * getActivity() and a fixed tag. Types 8, 9 and 5 call this fragment's own login methods.
     * Types the adapter can show but that are absent here, such as 2, 4, 6, 0 and -1, do nothing.
     * It uses activity, so it must run between onAttach and onDetach.
     */
    void doLogin(int loginType) {
        switch (loginType) {
            case 1:
                activity.startToPhoneLoginPage(null);
                break;
            case 3:
                activity.startToEmailLoginPage(null);
                break;
            case 8:
                onFacebookLogin();
                break;
            case 7:
                WeiXinLogin login = new WeiXinLogin();
                login.onLogin(getActivity(), "welsalix_sdk_change_account");
                break;
            case 9:
                onGoogleLogin();
                break;
            case 5:
                onQuickLogin();
                break;
            default:
                break;
        }
    }
}
