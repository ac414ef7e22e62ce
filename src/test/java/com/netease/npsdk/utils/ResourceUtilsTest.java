/*
 * Checks that ResourceUtils finds layouts, view ids, strings and drawables by their resource
 * names, matching the ids generated in the app's R class under Robolectric.
 */
package com.netease.npsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.welsalix.idolaen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesAreFoundByName() {
        assertEquals(R.layout.ne_sh_smart2pay_layout, ResourceUtils.getLayoutId(context, "ne_sh_smart2pay_layout"));
        assertEquals(R.id.web, ResourceUtils.getResourceId(context, "web"));
        // Compared by text, so the lookup must return the resolved string, not its id.
        assertEquals(context.getString(R.string.toastmsg_network_error),
                ResourceUtils.getString(context, "toastmsg_network_error"));
        assertEquals(R.drawable.ne_sh_icon_sdk_user_face_default,
                ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_user_face_default"));
        // The drawable itself must load, not only its id.
        assertNotNull(ResourceUtils.getDrawable(context, "ne_sh_icon_sdk_user_face_default"));
    }
}
