package com.netease.npsdk.sh.pay;

import com.netease.npsdk.pay.smart2pay.NPSmart2PayListener;
import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * The pay-type chooser of LoginInfo.mListPayTypes.
 */
public class NePayFragment extends BaseFragment {
    private static NPSmart2PayListener nps2pListener;

    public static NPSmart2PayListener getNPS2PListener() {
        return nps2pListener;
    }

    // TODO(issue 7): the chooser screen.
}
