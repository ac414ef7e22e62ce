/*
 * Fills the account-binding list of NeBindAccountActivity. Each BindAccountBean's type picks a row
 * icon and label, and its status picks the bound or unbound text and whether the row can be
 * tapped. Rows reuse inflated views through a Holder stored as the view tag. Tapping an unbound
 * row either passes types 7, 8 and 9 to the activity's jumpThirdParty or opens NeWebViewActivity
 * on the bind URL, with a template chosen from static LoginInfo state. updateStatus changes a bean
 * in place and redraws the list.
 */
package com.netease.npsdk.sh.profile.bind;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.utils.NoDoubleClickListener;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

public class BindAccountAdapter extends BaseAdapter {

    /**
     * Held as the concrete activity rather than a plain Context because click handling calls its
     * jumpThirdParty and startActivityForResult.
     */
    private NeBindAccountActivity mContext;
    /**
     * Shared with the caller, and updateStatus changes its beans in place. The count methods treat
     * null as empty, but getView and updateStatus need it to be non-null.
     */
    private List<BindAccountBean> mList;

    public BindAccountAdapter(NeBindAccountActivity context, List<BindAccountBean> datas) {
        this.mContext = context;
        this.mList = datas;
    }

    @Override
    public int getCount() {
        return null != mList ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != mList ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return null != mList ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // four views are found once by resource name. They are cached in a Holder tag so that
        // later reuse skips the lookups.
        if (null == convertView) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"ne_sh_bind_account_item"), parent, false);
            holder.item = convertView.findViewById(ResourceUtils.getResourceId(mContext,"item"));
            holder.text = convertView.findViewById(ResourceUtils.getResourceId(mContext,"text"));
            holder.icon = convertView.findViewById(ResourceUtils.getResourceId(mContext,"icon"));
            holder.bind = convertView.findViewById(ResourceUtils.getResourceId(mContext,"bind"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BindAccountBean data = mList.get(position);
        // Type and status are narrowed to int for the switch in bindView and for the click rule.
        int type = (int) data.getType();
        int status = (int) data.getStatus();
        // The bind text and click listener are set on every call. Icon and label are set only for
        // types the switch lists, so an unlisted type keeps whatever the recycled row last showed.
        bindView(type, status, holder.item, holder.text, holder.icon, holder.bind);
        return convertView;
    }

    /**
     * 更新绑定状态
     */
    public void updateStatus(int type, int status) {
        // Only the first bean with a matching type is changed, and the list redraws only then; if
        // no bean matches, nothing happens. Example: updateStatus(7, 1) marks the type 7 row
        // bound, so on redraw it gets no click listener.
        for (BindAccountBean data : mList) {
            if (data.getType() == type) {
                data.setStatus(status);
                notifyDataSetChanged();
                break;
            }
        }
    }

    private void bindView(final int type, int status, View item, TextView text, ImageView icon, TextView bind) {
        // Types -1 and 5 set the same icon and label, and types 1 and 3 both show the fixed text
        // Welsalix with different icons.
        switch (type) {
            case -1:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_quick"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_quick"));
                break;
            case 0:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_more"));
                text.setText(ResourceUtils.getString(mContext, "more_login_type"));
                break;
            case 1:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_password"));
                text.setText("Welsalix");
                break;
            case 3:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_email"));
                text.setText("Welsalix");
                break;
            case 4:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_ne_email"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_email"));
                break;
            case 5:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_quick"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_quick"));
                break;
            case 6:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_logon_vainglory"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_vg"));
                break;
            case 7:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_wechat"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_wx"));
                break;
            case 8:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_facebook"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_facebook"));
                break;
            case 9:
                icon.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_google"));
                text.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_google"));
                break;
            case 101:
                int drawableID = 0;
                // For type 101 the icon depends on the static LoginInfo.isWestern: 6, then 1 or 3,
                // then 2 or 4, then 5 or 7 each pick a drawable. Any other value leaves drawableID
                // at 0.
                switch ((int) LoginInfo.isWestern) {
                    case 6:
                        drawableID = ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_black_welsalix");
                        break;
                    case 1:
                    case 3:
                        drawableID = ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_red_welsalix_left");
                        break;
                    case 2:
                    case 4:
                        drawableID = ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_red_welsalix_right");
                        break;
                    case 5:
                    case 7:
                        drawableID = ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_no_welsalix");
                        break;
                }
                // With drawableID 0, Android clears the background, so no icon is shown.
                icon.setBackgroundResource(drawableID);
                text.setText("Welsalix");
                break;
        }
        // Status 0 reads as unbound, and any other value reads as bound.
        bind.setText(status == 0 ? ResourceUtils.getString(mContext, "ne_sh_bind_state_unbind") : ResourceUtils.getString(mContext, "ne_sh_bind_state_bound"));
        // Only status 1 removes the listener; any other status, 0 included, makes the row
        // tappable. The type is final so that the listener can capture it.
        item.setOnClickListener(status == 1 ? null : new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Types 7, 8 and 9 are handed to the activity; every other type goes through the
                // web bind page.
                if (type != 8 && type != 9 && type != 7) {
                    jumpBindAccount();
                    return;
                }
                mContext.jumpThirdParty(type);
            }
        });
    }

    /**
     * 跳转绑定
     */
    private void jumpBindAccount() {
        Intent intent = new Intent(mContext, NeWebViewActivity.class);
        // Resets the global email-login flag before the page opens.
        NPConst.IS_EMAIL_LOGIN = false;
        intent.putExtra("url", NPConst.BIND_URL);
        boolean isHaveWelsalix = false;
        boolean isHaveEmail = false;

        // Looks for types 1 and 3 among the available login types. The current LoginInfo.mType
        // then adds one more: mType 0 counts as type 1 being present, and mType 3 as type 3 being
        // present.
        for (LoginType loginType : LoginInfo.mListLoginTypes) {
            if (loginType.getType() == 1) {
                isHaveWelsalix = true;
            }
            if (loginType.getType() == 3) {
                isHaveEmail = true;
            }
        }

        if (LoginInfo.mType == 0) {
            isHaveWelsalix = true;
        } else if (LoginInfo.mType == 3) {//邮箱登录
            isHaveEmail = true;
        }
        // Both types present gives template 2, only type 3 gives template 4, and only type 1 gives
        // template 3. Example: a list holding just type 3, with mType 0, gives template 2. With
        // neither type present, the method returns and starts nothing.
        if (isHaveEmail) {
            if (isHaveWelsalix) {
                intent.putExtra("template", 2);
            } else {
                intent.putExtra("template", 4);
            }
        } else if (isHaveWelsalix) {
            intent.putExtra("template", 3);
        } else
            return;

        intent.putExtra("bind", 1);
        // The result comes back to the activity under the BIND_ACCOUNT_RESULT request code.
        mContext.startActivityForResult(intent, NeBindAccountActivity.BIND_ACCOUNT_RESULT);
    }

    /**
     * 缓存
     */
    static class Holder {
        /**
         * The row root, which gets the click listener in bindView.
         */
        View item;
        TextView text;
        ImageView icon;
        TextView bind;
    }

}
