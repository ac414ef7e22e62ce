/*
 * Dialog that confirms removing one saved account from the login history. The User comes from the
 * "index" argument, and SecondLoginFragment.label builds the text that names it. Confirm deletes
 * the entries of that user id and type from NPUserCenter's account list and then tells the
 * callback. Cancel only tells the callback, and either way the dialog is dismissed.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.Collections;

/**
 * Asks to delete a history account (argument "index": the User); confirm deletes it from storage.
 */
public class DeleteAccountFragment extends BaseFragment {
    private OnButtonCallback onButtonCallback;
    private User user;

    public interface OnButtonCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Must be called before the dialog can be clicked, because onNoDoubleClick calls the callback
     * without a null check.
     */
    public void setOnButtonCallback(OnButtonCallback onButtonCallback) {
        this.onButtonCallback = onButtonCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_delete_account"), container);
        // Despite the key's name, the argument is the Serializable User itself, not a position.
        user = (User) getArguments().getSerializable("index");
        TextView text = view.findViewById(ResourceUtils.getResourceId(getActivity(), "text"));
        text.setText(String.format(ResourceUtils.getString(getActivity(), "ne_sh_login_delete_account"),
                SecondLoginFragment.label(user)));
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_confirm")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancel")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_confirm")) {
            // The type list holds only this entry's type, and the deletion finishes before
            // onConfirm is called.
            AccountUtil.deleteByUserIdAndType(getActivity(), NPUserCenter.instance().accountList, user.getUid(),
                    Collections.singletonList(user.getType()), true);
            onButtonCallback.onConfirm();
        } else {
            onButtonCallback.onCancel();
        }
        dismissAllowingStateLoss();
    }
}
