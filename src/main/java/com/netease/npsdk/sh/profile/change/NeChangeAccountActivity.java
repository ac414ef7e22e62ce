/*
 * Hosts the account-switch screens in one container: the saved-account list, the login-type
 * picker, and the email, phone and phone-password login pages. initFragment creates every page
 * once and shows the first. Later pages are swapped in with startToFragment and put on the back
 * stack, so Back returns to the previous page. A receiver registered in onCreate and unregistered
 * in onDestroy does two things. It turns a change-success broadcast into an "ExitApp" broadcast
 * and a failed-login broadcast into a toast.
 */
package com.netease.npsdk.sh.profile.change;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.sh.profile.change.login.EmailLoginFragment;
import com.netease.npsdk.sh.profile.change.login.PhoneLoginFragment;
import com.netease.npsdk.sh.profile.change.login.PhonePasswordFragment;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

public class NeChangeAccountActivity extends BaseActivity {
    HistoryAccountFragment historyAccountFragment;
    SelectLoginTypeFragment selectLoginTypeFragment;
    EmailLoginFragment emailLoginFragment;
    PhonePasswordFragment phonePasswordFragment;
    PhoneLoginFragment phoneLoginFragment;
    FragmentManager mFragmentManager;
    View mBack;

    /**
     * Action names are built with IUtils.transName, as in onCreate's filter, so the two must stay
     * in step.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if(intentAction.equals(IUtils.transName("CHANGE_ACCOUNT_SUCCESS"))){
                Intent it = new Intent();
                // Success is forwarded as an "ExitApp" broadcast; this activity does not call
                // finish here.
                it.setAction("ExitApp");
                sendBroadcast(it);
            } else if(intentAction.equals(IUtils.transName("WX_CHANGE_LOGIN_FAILED"))){
                String errMsg  = ResourceUtils.getString(IUtils.getContext(),"toastmsg_wechatlogin_fail");
                Toast.makeText(IUtils.getContext(), errMsg, Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this,"ne_sh_change_account_activity"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IUtils.transName("CHANGE_ACCOUNT_SUCCESS"));
        intentFilter.addAction(IUtils.transName("WX_CHANGE_LOGIN_FAILED"));
        // The receiver is registered before any page is shown, so broadcasts sent while a page is
        // open are received.
        registerReceiver(broadcastReceiver,intentFilter);
        mBack = findViewById(ResourceUtils.getResourceId(this,"back"));
        // The activity itself is the click listener, and its onNoDoubleClick handles the back
        // view.
        mBack.setOnClickListener(this);
        initView();
        initFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LogHelper.log("destroy+++++++++");
            unregisterReceiver(broadcastReceiver);
        }
    }

    private void initFragment() {
        historyAccountFragment = new HistoryAccountFragment();
        selectLoginTypeFragment = new SelectLoginTypeFragment();
        emailLoginFragment = new EmailLoginFragment();
        phonePasswordFragment = new PhonePasswordFragment();
        phoneLoginFragment = new PhoneLoginFragment();
        List<User> userList = NPUserCenter.instance().accountList;
        // When the only saved account has the current user's uid, the login-type picker opens
        // directly. The uids are compared as text, so "42" matches a user id of 42. Any other
        // list, including an empty one, opens the history page.
        if (userList.size() == 1 && userList.get(0).getUid().equals(String.valueOf(UserInfo.getUserId()))) {
            startToFragment(ResourceUtils.getResourceId(this,"container"), selectLoginTypeFragment,true);
        } else {
            startToFragment(ResourceUtils.getResourceId(this,"container"), historyAccountFragment,true);
        }

    }


    private void initView() {
        // Must run before initFragment, which uses mFragmentManager.
        mFragmentManager = getFragmentManager();
    }

    void startToSelectLogin() {
        startToFragment(ResourceUtils.getResourceId(this,"container"), selectLoginTypeFragment,false);
    }


    /**
     * Each login page is a single instance reused across calls. The account passed here replaces
     * the page's arguments before it is shown.
     */
    public void startToEmailLoginPage(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("account", email);
        emailLoginFragment.setArguments(bundle);
        startToFragment(ResourceUtils.getResourceId(this,"container"), emailLoginFragment,false);
    }

    public void startToPhoneLoginPage(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("account", phone);
        phoneLoginFragment.setArguments(bundle);
        startToFragment(ResourceUtils.getResourceId(this,"container"), phoneLoginFragment,false);
    }

    public void startToPhonePasswordLoginPage(String account) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        phonePasswordFragment.setArguments(bundle);
        startToFragment(ResourceUtils.getResourceId(this,"container"), phonePasswordFragment,false);

    }


    /**
     * With first set to true, the container is replaced without a back-stack entry, so Back from
     * the first page leaves the activity. Every later page is added to the back stack.
     * commitAllowingStateLoss lets the swap go through even after the activity's state is saved,
     * but then the swap may not be restored.
     */
    public void startToFragment(int id, Fragment fragment, boolean first) {
        // 通过FragmentTransaction切换fragment
        FragmentTransaction mTranscation = mFragmentManager.beginTransaction();
        mTranscation.replace(id, fragment);
        if (!first) {
            mTranscation.addToBackStack(null);
        }
        mTranscation.commitAllowingStateLoss();
    }


    @Override
    public void onNoDoubleClick(View v) {
        // Only the back view is handled here; other ids go only to the base class.
        super.onNoDoubleClick(v);
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(this,"back")) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
