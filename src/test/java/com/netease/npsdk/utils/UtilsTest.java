package com.netease.npsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import com.welsalix.idolaen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesAreFoundByName() {
        assertEquals(R.layout.ne_sh_smart2pay_layout, ResourceUtils.getLayoutId(context, "ne_sh_smart2pay_layout"));
        assertEquals(R.id.web, ResourceUtils.getResourceId(context, "web"));
        assertEquals(context.getString(R.string.toastmsg_network_error),
                ResourceUtils.getString(context, "toastmsg_network_error"));
        assertEquals(R.drawable.ne_sh_icon_sdk_user_face_default,
                ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_user_face_default"));
        assertNotNull(ResourceUtils.getDrawable(context, "ne_sh_icon_sdk_user_face_default"));
    }

    @Test
    public void initReadsTheAppIdThatNamesBroadcasts() {
        IUtils.init(context);
        assertEquals(1208, IUtils.getMiddleAppid());
        assertEquals("WX_BIND_SUCCESS_1208", IUtils.transName("WX_BIND_SUCCESS"));
    }

    @Test
    public void secondClickWithinASecondIsDropped() {
        final int[] clicks = {0};
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        };
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }
}
