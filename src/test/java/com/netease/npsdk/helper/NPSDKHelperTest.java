package com.netease.npsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServerRule;

@RunWith(RobolectricTestRunner.class)
public class NPSDKHelperTest {
    @Rule
    public SdkServerRule server = new SdkServerRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Idles the main looper until done holds, while the network threads work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static class InitResult implements NeInitCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onInitSuccess() {
            calls.add("success");
        }

        @Override
        public void onInitFail(String msg) {
            calls.add("fail " + msg);
        }
    }

    @After
    public void tearDown() {
        NPSDKHelper.onDestroy(activity);
    }

    @Test
    public void initLoadsTheConfigurationAndInitConfigAnswersAtOnce() throws Exception {
        server.config().loginTypes = new int[] {5, 3};
        server.config().payTypes = new int[] {12};
        server.config().mType = 3;
        server.config().silentLogin = true;
        server.config().agreementUrl = "http://web.qa.example/agreement";
        server.config().agreementVersion = 2;
        server.config().announcementType = 1;
        NPSDKHelper.init(activity);
        await(NPSDKHelper::isInitSuccess);

        List<Integer> types = new ArrayList<>();
        for (LoginType type : LoginInfo.mListLoginTypes) {
            types.add(type.getType());
        }
        assertEquals(Arrays.asList(5, 3), types);
        assertEquals(Arrays.asList(12), LoginInfo.mListPayTypes);
        assertEquals(3, LoginInfo.mType);
        assertTrue(LoginInfo.isSilentLogin());
        assertEquals("http://web.qa.example/agreement", LoginInfo.mAgreeMentUrl);
        assertEquals(2, LoginInfo.mAgreeMentVersion);
        assertEquals(1, LoginInfo.mAnnouncementType);

        InitResult result = new InitResult();
        NPSDKHelper.initConfig(activity, result);
        assertEquals(Arrays.asList("success"), result.calls);
    }

    @Test
    public void initConfigFailsWhenTheServerIsDown() throws Exception {
        server.stop();
        InitResult result = new InitResult();
        NPSDKHelper.initConfig(activity, result);
        await(() -> !result.calls.isEmpty());
        assertEquals(Arrays.asList("fail networkerror"), result.calls);
        assertFalse(NPSDKHelper.isInitSuccess());
    }
}
