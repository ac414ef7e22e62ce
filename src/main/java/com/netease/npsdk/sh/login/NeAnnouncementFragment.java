/*
 * Dialog showing the login announcement page from LoginInfo. On close, it stores the announcement
 * version seen for the current user id. When the box is ticked, it also stores that user's choice
 * to see no more announcements. It then makes the login success report through WelsalixLoginUtils
 * and dismisses itself.
 */
package com.netease.npsdk.sh.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

/**
 * The login announcement; its close reports the withheld login success.
 */
public class NeAnnouncementFragment extends BaseFragment {
    private CheckBox noMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_announcement"), container);
        WebView web = view.findViewById(ResourceUtils.getResourceId(getActivity(), "web"));
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.loadUrl(LoginInfo.mAnnouncementUrl);
        noMore = view.findViewById(ResourceUtils.getResourceId(getActivity(), "no_more"));
        // Only announcement type 3 offers the "no more" box; for other types it stays hidden.
        noMore.setVisibility(LoginInfo.mAnnouncementType == 3 ? View.VISIBLE : View.GONE);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    /** Keeps the seen version (and for type 3 the "don't show again" answer), then reports the login. */
    @Override
    public void onNoDoubleClick(View v) {
        // Both preference files are keyed by the user id as a string, so each account on the
        // device keeps its own seen version and opt-out.
        String uid = String.valueOf(UserInfo.getUserId());
        getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE).edit()
                .putLong(uid, LoginInfo.mAnnouncementVersion).apply();
        if (noMore.isChecked()) {
            getActivity().getSharedPreferences("closeAnnount", Context.MODE_PRIVATE).edit().putBoolean(uid, true).apply();
        }
        WelsalixLoginUtils.doLoginSuccessResults(getActivity(), null); // its ExitFragment broadcast closes the login dialogs
        dismissAllowingStateLoss();
    }
}
