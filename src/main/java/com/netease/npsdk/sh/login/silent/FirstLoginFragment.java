/*
 * Runs a first-time login chain chosen by a login type. newInstance stores the type in the
 * fragment arguments, and onViewCreated reads it back. Type 9 tries Google login, then quick
 * login, then the selection screen; type 5 tries quick login, then the selection screen. Each
 * fallback checks isActive first, so the chain stops once the fragment is no longer active.
 */
package com.netease.npsdk.sh.login.silent;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.tool.FailedCallback;
import com.netease.npsdk.utils.ResourceUtils;

public class FirstLoginFragment extends BaseFragment {

    /**
     * The type is kept in the arguments Bundle, which Android restores when it recreates the
     * fragment.
     */
    public static FirstLoginFragment newInstance(int loginType) {
        FirstLoginFragment fragment = new FirstLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("loginType", loginType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_auto_login"), container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing. 0 matches neither branch, so no login
            // starts.
            int loginType = getArguments().getInt("loginType");
            if (loginType == 9) {
                onGoogleLogin(true, new FailedCallback() {
                    @Override
                    public void onFailed(String msg) {
                        if (isActive()) {
                            onQuickLogin(new FailedCallback() {
                                @Override
                                public void onFailed(String msg) {
                                    if (isActive()) {
                                        // The fragment manager is read only after isActive passes,
                                        // at the moment of failure, not when the chain starts.
                                        FragmentManager fm = getActivity().getFragmentManager();
                                        SelectLoginFragment fragment = new SelectLoginFragment();
                                        fragment.showAllowingStateLoss(fm, SelectLoginFragment.class.getSimpleName());
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (loginType == 5) {
                onQuickLogin(new FailedCallback() {
                    @Override
                    public void onFailed(String msg) {
                        if (isActive()) {
                            FragmentManager fm = getActivity().getFragmentManager();
                            SelectLoginFragment fragment = new SelectLoginFragment();
                            fragment.showAllowingStateLoss(fm, SelectLoginFragment.class.getSimpleName());
                        }
                    }
                });
            }
        }
    }

    /**
     * This is overridden with an empty body. This fragment reacts to a failed Google login only
     * through the FailedCallback passed to onGoogleLogin.
     */
    @Override
    protected void onGoogleLoginResultFail() {
        // do...nothing
    }
}
