/*
 * Fills the rows of the login-type picker. For each LoginType in the supplied list it inflates or
 * recycles a row, sets an icon and a label chosen by the numeric type, and on tap calls
 * SelectLoginTypeFragment.doLogin with that type. getView keeps the row's child views in a Holder
 * stored as the view's tag, so lookups by resource name happen only when a row is first inflated.
 * The list is kept by reference and read on every getView call.
 */
package com.netease.npsdk.sh.profile.change;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.utils.NoDoubleClickListener;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

public class SelectLoginTypeAdapter extends BaseAdapter {
    private Context mContext;
    private SelectLoginTypeFragment fragment;
    /**
     * Items to show. This may be null, in which case getCount reports 0 and no rows are built.
     */
    private List<LoginType> mList;

    public SelectLoginTypeAdapter(Context context, SelectLoginTypeFragment fragment, List<LoginType> list) {
        mContext = context;
        this.fragment = fragment;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself. It is 0 only when there is no list, and in that case no
        // rows are requested anyway.
        return mList != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a fresh view pays for inflation and the five lookups by name. The Holder is then
        // stored as the tag so later recycled uses of this view skip them.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "ne_sh_select_account_item"), parent, false);
            holder.text = convertView.findViewById(ResourceUtils.getResourceId(mContext, "text"));
            holder.item = convertView.findViewById(ResourceUtils.getResourceId(mContext, "item"));
            holder.icon = convertView.findViewById(ResourceUtils.getResourceId(mContext, "icon"));
            holder.delete = convertView.findViewById(ResourceUtils.getResourceId(mContext, "delete"));
            holder.arrow = convertView.findViewById(ResourceUtils.getResourceId(mContext, "arrow"));
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        // The row layout also has delete and arrow views. This list always hides delete and shows
        // arrow, and both are set on every bind so a recycled row ends up the same.
        holder.delete.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.VISIBLE);

        // No null check is needed here, because the list only asks for positions below getCount,
        // which is 0 when mList is null.
        final LoginType loginType = mList.get(position);
        // A new listener is attached on every bind so that it captures this position's loginType.
        // Keeping the first one would dispatch the type the view was originally inflated for.
        // NoDoubleClickListener routes the tap to onNoDoubleClick.
        holder.item.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                fragment.doLogin(loginType.getType());
            }
        });
        bindView(loginType.getType(), holder.text, holder.icon);
        return convertView;
    }

    /**
     * Sets the icon as a background and the label by type, all looked up by resource name. Several
     * types share resources: 5 and -1 get the same icon and text, 1 and 2 share an icon but differ
     * in text, and 3 and 4 share text but differ in icon. A type with no case, such as 10, changes
     * neither view.
     */
    private void bindView(int type, TextView tv, ImageView im) {
        switch (type) {
            case 3:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_email"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_email"));
                break;
            case 1:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_password"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_phone"));
                break;
            case 2:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_password"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_phone_pass"));
                break;
            case 5:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_quick"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_quick"));
                break;
            case 4:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_ne_email"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_email"));
                break;
            case 6:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_logon_vainglory"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_vg"));
                break;
            case 7:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_wechat"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_wx"));
                break;
            case -1:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_quick"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_quick"));
                break;
            case 0:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_more"));
                tv.setText(ResourceUtils.getString(mContext, "more_login_type"));
                break;
            case 8:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_facebook"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_facebook"));
                break;
            case 9:
                im.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "ne_sh_icon_sdk_login_google"));
                tv.setText(ResourceUtils.getString(mContext, "ne_sh_login_type_google"));
                break;
            default:
                break;
        }
    }

    /**
     * Per-row cache of child views, kept in the row's tag.
     */
    static class Holder {
        ImageView icon;
        TextView text;
        View delete;
        View arrow;
        View item;
    }
}
