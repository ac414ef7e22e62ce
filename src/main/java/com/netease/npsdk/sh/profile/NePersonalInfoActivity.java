/*
 * Lets the player rename and pick an avatar, keeping the selection in mAvatar. loadAvatars fetches
 * the URL list on NPExecutor.networkIO and posts the parsing back to the main thread, where the
 * list and the grid are updated. A grid tap replaces mAvatar and redraws the highlight. Save posts
 * the trimmed nickname and mAvatar to "/user/updateInfo"; a failure or a non-200 status shows a
 * toast and keeps the screen open.
 */
package com.netease.npsdk.sh.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the player's nickname and avatar (one of the server's avatars). The server's answer is
 * written into UserInfo before the screen finishes, as the profile screens re-read it.
 */
public class NePersonalInfoActivity extends BaseActivity {
    private EditText mNickName;
    /**
     * Changed only on the main thread, in the posted parse, so the adapter never reads it while it
     * is changing.
     */
    private final List<String> mAvatars = new ArrayList<>();
    /**
     * Starts as the current avatar, so saving without a tap sends the unchanged avatar, even when
     * it is not among the loaded ones.
     */
    private String mAvatar;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mAvatars.size();
        }

        @Override
        public Object getItem(int position) {
            return mAvatars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the grid's recycled ImageView when one is given; the highlight and image are
            // reset every time, because a reused view still carries its old state.
            ImageView image = convertView == null ? new ImageView(NePersonalInfoActivity.this) : (ImageView) convertView;
            image.setMinimumHeight(dip2pixel(64));
            image.setPadding(dip2pixel(4), dip2pixel(4), dip2pixel(4), dip2pixel(4));
            // The chosen avatar is framed.
            image.setBackgroundColor(mAvatars.get(position).equals(mAvatar) ? Color.parseColor("#1976D2") : Color.TRANSPARENT);
            // The image for this position's URL is loaded by the shared ImageLoader with mOptions.
            ImageLoader.getInstance().displayImage(mAvatars.get(position), image, mOptions);
            return image;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_personal_info"));
        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "save")).setOnClickListener(this);
        mNickName = findViewById(ResourceUtils.getResourceId(this, "nick_name"));
        mNickName.setText(UserInfo.getUserName());
        // Only the avatar whose URL matches this one exactly gets the highlight.
        mAvatar = UserInfo.getAvatarUrl();
        GridView avatarList = findViewById(ResourceUtils.getResourceId(this, "avatar_list"));
        avatarList.setAdapter(mAdapter);
        avatarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAvatar = mAvatars.get(position);
                // Redraws every cell, so the previous choice loses its frame.
                mAdapter.notifyDataSetChanged();
            }
        });
        // Called after the adapter is attached, so the posted notify reaches the grid.
        loadAvatars();
    }

    /** The server's avatars: {"status":200,"avatars":[url, ...]}. */
    private void loadAvatars() {
        NPExecutor.networkIO.execute(new Runnable() {
            @Override
            public void run() {
                // A blocking call, which is why it runs on the network executor and not on the
                // main thread.
                final String json = HttpUtils.executeHttpGet(NPConst.GET_USER_AVATARS);
                // Posted back to the main thread because mAvatars and the adapter are only touched
                // there.
                IUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null answer becomes "{}", so getJSONArray throws and the catch
                            // below leaves the list empty. For example, {"avatars":["a","b"]} adds
                            // two cells.
                            JSONArray avatars = new JSONObject(json == null ? "{}" : json).getJSONArray("avatars");
                            for (int i = 0; i < avatars.length(); i++) {
                                mAvatars.add(avatars.getString(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // No avatars to choose from: the nickname can still change.
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Only back and save use this listener, so every other click here is a save.
        if (view.getId() == ResourceUtils.getResourceId(this, "back")) {
            finish();
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("nickname", mNickName.getText().toString().trim());
            object.put("avatar", mAvatar);
            HttpUtils.acAgentHttpPostAsync("/user/updateInfo", object.toString(), new HttpCallback() {
                @Override
                public void onNetworkSuccess(String json) {
                    try {
                        JSONObject answer = new JSONObject(json);
                        // Only status 200 counts as saved; any other status leaves UserInfo
                        // unchanged and shows the server's message.
                        if (answer.optInt("status") == 200) {
                            // Stores the values from the server's answer, not the ones that were
                            // sent.
                            UserInfo.setUserName(answer.optString("nickname"));
                            UserInfo.setAvatarUrl(answer.optString("avatar"));
                            // Updates UserInfo before finish, as the class comment requires.
                            finish();
                        } else {
                            Toast.makeText(NePersonalInfoActivity.this, answer.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNetworkFailure(String errMsg) {
                    Toast.makeText(NePersonalInfoActivity.this, ResourceUtils.getString(NePersonalInfoActivity.this, "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // Building the body fails only on a JSON error; then nothing is sent and the screen
            // stays open.
            e.printStackTrace();
        }
    }
}
