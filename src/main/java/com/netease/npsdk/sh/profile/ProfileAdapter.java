/*
 * List adapter that turns a list of integer type codes into buttons and reports which code was
 * tapped. Each new row inflates the "ne_sh_profile_button" layout once and caches its text view in
 * a Holder stored as the view's tag. getView then sets the label and icon for codes 1, 2 and 3. It
 * also attaches a click listener that forwards the row's code to the ItemClickListener given
 * through setItemClickListener.
 */
package com.netease.npsdk.sh.profile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

  private Activity mContext;
  /**
   * Holds codes 1, 2 or 3. A null list gives an empty adapter, because getCount returns 0 and no
   * rows are requested.
   */
  private List<Integer> mList;
  ItemClickListener itemClickListener;

  interface ItemClickListener {
    void onItemClick(int type);
  }

  public ProfileAdapter(Activity context, List<Integer> list) {
    mContext = context;
    mList = list;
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
    // The item id is the row position.
    return mList != null ? position : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;
    if (convertView == null) {
      holder = new Holder();
      convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "ne_sh_profile_button"), parent, false);
      holder.button = convertView.findViewById(ResourceUtils.getResourceId(mContext, "btn_gdpr"));
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    // No null check is needed here: getView is only called for positions below getCount.
    final int type = mList.get(position);
    // 1: account management, 2: account binding, 3: GDPR
    if (type == 1) {
      holder.button.setText(ResourceUtils.getString(mContext, "user_profile_account_mannger"));
      holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId
          (mContext, "ne_sh_icon_settings"), 0, 0, 0);
    } else if (type == 2) {
      holder.button.setText(ResourceUtils.getString(mContext, "user_profile_bind_account"));
      holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId
          (mContext, "ne_sh_change_user_icon_bd"), 0, 0, 0);
    } else if (type == 3) {
      holder.button.setText("GDPR");
      holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(ResourceUtils.getDrawableId
          (mContext, "ne_sh_icon_safe_lock"), 0, 0, 0);
    }
    // A new listener is made on each bind and captures this row's type, so recycled views report
    // the current code. When no listener has been set, taps are ignored.
    holder.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener != null) {
          itemClickListener.onItemClick(type);
        }
      }
    });
    return convertView;
  }

  public void setItemClickListener(ItemClickListener listener) {
    this.itemClickListener = listener;
  }

  static class Holder {
    TextView button;
  }
}
