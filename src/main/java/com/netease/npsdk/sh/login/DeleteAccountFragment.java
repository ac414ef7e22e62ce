package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * Asks to delete a history account (argument "index": the User); confirm deletes it from storage.
 */
public class DeleteAccountFragment extends BaseFragment {
    private OnButtonCallback onButtonCallback;

    public interface OnButtonCallback {
        void onConfirm();

        void onCancel();
    }

    public void setOnButtonCallback(OnButtonCallback onButtonCallback) {
        this.onButtonCallback = onButtonCallback;
    }

    // TODO(issue 5): the confirmation screen.
}
