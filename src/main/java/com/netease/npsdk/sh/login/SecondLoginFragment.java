/*
 * Lists the stored history accounts as tappable rows and logs the tapped one in again through
 * AutoLoginDialog.autoLogin, using its uid, token and type. When that fails with an empty message,
 * loginAgain starts a fresh login of the same type. showAccounts rebuilds the rows from
 * NPUserCenter's accountList, both when the view is set up and after a delete is confirmed. The
 * other_login button opens the login screen picked by LoginInfo.mType, and any other click goes to
 * the superclass handler.
 */
package com.netease.npsdk.sh.login;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.FailedCallback;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

/**
 * Login with a history account: a tap logs it in again with its saved session; when the server
 * refuses, the login of that account's type starts. Each row can be removed from the device.
 */
public class SecondLoginFragment extends NeThridLoginFragment {
    /**
     * Row container; it must be assigned before showAccounts runs, because showAccounts clears it
     * and refills it.
     */
    private LinearLayout accounts;

    @Override
    protected String layoutName() {
        return "ne_sh_second_login";
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        find(view, "other_login").setOnClickListener(this);
        accounts = (LinearLayout) find(view, "accounts");
        // Runs after the container is found and after super.initView, so LOOKS and find are ready
        // for the rows.
        showAccounts();
    }

    /** One history row (ne_sh_select_account_item, as the switch-account page shows it) a stored account. */
    private void showAccounts() {
        // Clearing first lets a rebuild after a delete show the current list without duplicate
        // rows.
        accounts.removeAllViews();
        for (final User user : NPUserCenter.instance().accountList) {
            View row = LayoutInflater.from(getActivity()).inflate(
                    ResourceUtils.getLayoutId(getActivity(), "ne_sh_select_account_item"), accounts, false);
            // The tag is how onNoDoubleClick tells an account row from the other buttons: any view
            // tagged with a User counts as a row.
            row.setTag(user);
            row.setOnClickListener(this);
            // LOOKS is indexed by type + 1, so type -1 maps to entry 0. The upper bound keeps type
            // + 1 below LOOKS.length; with ten entries, types -1 to 8 get an icon. Any other type
            // keeps the layout's default icon.
            if (user.getType() >= -1 && user.getType() < LOOKS.length - 1) {
                find(row, "icon").setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), LOOKS[user.getType() + 1][0]));
            }
            ((TextView) find(row, "text")).setText(label(user));
            // The delete button has its own listener, so tapping it opens the delete dialog
            // instead of logging the account in.
            find(row, "delete").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askDelete(user);
                }
            });
            accounts.addView(row);
        }
    }

    /** The masked account, else the account, else the user name. */
    static String label(User user) {
        // TextUtils.isEmpty treats null and "" alike. For example, an empty mask with account
        // "abc" gives "abc"; if both are empty, the user name is shown.
        return !TextUtils.isEmpty(user.getMaskAccount()) ? user.getMaskAccount()
                : !TextUtils.isEmpty(user.getAccount()) ? user.getAccount() : user.getUserName();
    }

    private void askDelete(User user) {
        DeleteAccountFragment fragment = new DeleteAccountFragment();
        Bundle bundle = new Bundle();
        // The whole User is passed serialized under the key "index"; this works because User
        // implements Serializable.
        bundle.putSerializable("index", user);
        fragment.setArguments(bundle);
        fragment.setOnButtonCallback(new DeleteAccountFragment.OnButtonCallback() {
            @Override
            public void onConfirm() {
                // Only a confirmed delete rebuilds the rows from accountList; a cancel leaves the
                // list as it is.
                showAccounts();
            }

            @Override
            public void onCancel() {
            }
        });
        fragment.show(getActivity().getFragmentManager(), "DeleteAccountFragment");
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getTag() instanceof User) {
            final User user = (User) v.getTag();
            // Long.parseLong needs uid to hold digits, which obtainCurrentUser provides by storing
            // String.valueOf of the numeric id; any other text throws NumberFormatException here.
            AutoLoginDialog.autoLogin(getActivity(), Long.parseLong(user.getUid()), user.getToken(), user.getType(),
                    new FailedCallback() {
                        @Override
                        public void onFailed(String msg) {
                            // The callback can arrive after the fragment has left its activity, so
                            // when isActive() is false it does nothing, not even the toast or a
                            // fresh login.
                            if (isActive()) {
                                // The message "networkerror" picks the network-error toast; any
                                // other message, empty included, picks the login-failure toast.
                                Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(),
                                        "networkerror".equals(msg) ? "toastmsg_network_error" : "toastmsg_login_fail"),
                                        Toast.LENGTH_LONG).show();
                                // Only an empty message starts a fresh login of the account's
                                // type; a non-empty message just shows the toast.
                                if (msg.isEmpty()) {
                                    loginAgain(user.getType());
                                }
                            }
                        }
                    });
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "other_login")) {
            showLoginScreen();
        } else {
            super.onNoDoubleClick(v);
        }
    }

    /** The refused account's own login: a guest logs in again with its kept session. */
    private void loginAgain(int type) {
        // Type 5 logs in with an empty account and the guest password kept by AccountUtil, and
        // passes 5 as the type.
        if (type == 5) {
            WelsalixLoginUtils.getInstance().onLogin(getActivity(), "", AccountUtil.getGuestPwd(getActivity()), 5);
        } else {
            // Every other type goes to the superclass loginWith with the same type id.
            loginWith(type);
        }
    }

    /** The login screen of LoginInfo.mType, as NPUserCenter shows it without history. */
    private void showLoginScreen() {
        // mType 0 gives NeLoginFragment and 3 gives NeBoltrendLoginFragment; any other value, such
        // as 1 or 2, gives the base NeThridLoginFragment.
        NeThridLoginFragment screen = LoginInfo.mType == 0 ? new NeLoginFragment()
                : LoginInfo.mType == 3 ? new NeBoltrendLoginFragment() : new NeThridLoginFragment();
        Bundle bundle = new Bundle();
        // The new screen gets "isshow" set to true in its arguments.
        bundle.putBoolean("isshow", true);
        screen.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.add(screen, LoginInfo.mType == 0 ? "NeLoginFragment" : "NeBoltrendLoginFragment");
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the price of losing it if that state is later restored.
        transaction.commitAllowingStateLoss();
    }
}
