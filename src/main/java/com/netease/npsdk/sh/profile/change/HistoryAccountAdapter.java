/*
 * Shows saved accounts as grid rows, each with an icon, a label and a delete button, and sends row
 * taps back to HistoryAccountFragment. getView picks the label from the account type and bindView
 * sets the icon for that type. All rows work on the one list given to the constructor. Confirming
 * a delete removes that entry from this list and redraws the grid; tapping a row calls doLogin on
 * the fragment with that user.
 */
package com.netease.npsdk.sh.profile.change;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.npsdk.sh.login.DeleteAccountFragment;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.utils.NoDoubleClickListener;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

/**
 * The adapter works on the caller's list object itself, so a removal here changes the list the
 * caller passed in.
 */
public class HistoryAccountAdapter extends BaseAdapter {
    private Activity mContext;
    private List<User> mList;
    private HistoryAccountFragment mFragment;


    public HistoryAccountAdapter(Activity context, HistoryAccountFragment fragment, List<User> list) {
        this.mContext = context;
        this.mFragment = fragment;
        this.mList = list;

    }


    @Override
    public int getCount() {
        // A null list reads as empty, so the grid shows no rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mList != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, final android.view.ViewGroup parent) {
        Holder holder;
        // Rows are recycled. A new row is inflated and its child views are looked up once, then
        // the Holder is kept as the view tag so later binds reuse those lookups.
        if (convertView == null) {
            holder = new Holder();
            // The row is inflated with the parent but with attachToRoot false. This gives it the
            // grid's layout params without adding it, since the grid adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "ne_sh_select_account_item"), parent, false);
            holder.item = convertView.findViewById(ResourceUtils.getResourceId(mContext,"item"));
            holder.text = convertView.findViewById(ResourceUtils.getResourceId(mContext,"text"));
            holder.icon = convertView.findViewById(ResourceUtils.getResourceId(mContext,"icon"));
            holder.delete = convertView.findViewById(ResourceUtils.getResourceId(mContext,"delete"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final User user = mList.get(position);
        String account;
        // Types 1 to 3 prefer the masked account and fall back to the raw account when the masked
        // one is null or empty. Types 6 to 9 show the user name, and every other type shows the
        // raw account. For example, a type 2 entry with an empty masked value shows its full
        // account.
        switch (user.getType()) {
            case 1:
            case 2:
            case 3:
                if (!TextUtils.isEmpty(user.getMaskAccount())) {
                    account = user.getMaskAccount();
                } else {
                    account = user.getAccount();
                }
                break;
            case 6:
                account = user.getUserName();
                break;
            case 7:
                account = user.getUserName();
                break;
            case 8:
                account = user.getUserName();
                break;
            case 9:
                account = user.getUserName();
                break;
            default:
                account = user.getAccount();
                break;
        }
        // The text and icon are both set in bindView, which handles only types -1 through 9.
        bindView(user.getType(), account, holder.text, holder.icon);
        // Listeners are set again on every bind, so a recycled row acts on the user it now shows.
        holder.delete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                DeleteAccountFragment fragment = new DeleteAccountFragment();
                Bundle bundle = new Bundle();
                // The whole User goes to the delete dialog under the key "index".
                bundle.putSerializable("index", user);
                fragment.setArguments(bundle);
                fragment.setOnButtonCallback(new DeleteAccountFragment.OnButtonCallback() {
                    @Override
                    public void onConfirm() {
                        // Removes the first element equal to this user from the shared list, and
                        // notifyDataSetChanged redraws the grid without it. Cancelling leaves the
                        // list as it is.
                        mList.remove(user);
                        notifyDataSetChanged();
                    }


                    @Override
                    public void onCancel() {

                    }
                });
                fragment.show(mContext.getFragmentManager(), "DeleteAccountFragment");

            }
        });
        holder.item.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Hands the chosen account to the fragment, which starts an automatic login with
                // the entry's stored uid and token.
                mFragment.doLogin(user);
            }
        });
        return convertView;
    }

    /**
     * Maps a type to an icon drawable looked up by name. Types 1 and 2 share the password icon,
     * and -1 and 5 share the quick icon. Every listed case sets the text in the same way.
     */
    private void bindView(int type, String account, TextView tv, ImageView im) {
        switch (type) {
            case -1:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_quick"));
                tv.setText(account);
                break;
            case 0:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_more"));
                tv.setText(account);
                break;
            case 1:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_password"));
                tv.setText(account);
                break;
            case 2:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_password"));
                tv.setText(account);
                break;
            case 3:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_email"));
                tv.setText(account);
                break;
            case 4:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_ne_email"));
                tv.setText(account);
                break;
            case 5:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_quick"));
                tv.setText(account);
                break;
            case 6:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_logon_vainglory"));
                tv.setText(account);
                break;
            case 7:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_wechat"));
                tv.setText(account);
                break;
            case 8:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_facebook"));
                tv.setText(account);
                break;
            case 9:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext,"ne_sh_icon_sdk_login_google"));
                tv.setText(account);
                break;
        }
    }

    /**
     * Caches one row's child views so findViewById runs only when the row is first inflated.
     */
    static class Holder {
        View item;
        TextView text;
        ImageView icon;
        View delete;
    }
}
