/*
 * Exercises NPSDKHelper's static calls from a plain activity against the server that SdkServerRule
 * runs, and checks the answers the game would get. Calls implements every listener those calls
 * take and turns each answer into one string in arrival order; tests read them one at a time
 * through next(), which waits for answers that come asynchronously. Tests set the server's
 * configuration before init(), and most log a new guest in first through loginAsGuest(). Other
 * effects are read from the SDK's static state, toasts, started activities, windows and the
 * server's user store, and tearDown hands the activity to onDestroy after every test.
 */
package com.netease.npsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdkserver.SdkServerRule.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import sdkserver.SdkServerRule;
import sdkserver.UserStore;

@RunWith(RobolectricTestRunner.class)
public class NPSDKHelperTest {
    @Rule
    public SdkServerRule server = new SdkServerRule();

    /**
     * A field initializer, so a new activity is built for each test object JUnit creates, before
     * the rules run.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Calls calls = new Calls();

    /** What the SDK answered the game, in order, on any of its listeners. */
    static class Calls implements NPLoginListener, NPBindAccountListener, NPRealNameRegListener,
            NPSubmitRoleListener, NPInfoListener, NeInitCallBack {
        /**
         * Answers are appended in arrival order and taken from the front by next().
         */
        final List<String> list = new ArrayList<>();

        public void loginSuccess(NPUserInfo user) {
            list.add("loginSuccess " + user.getUserId() + " " + user.getUserName() + " " + user.getSessionId());
        }

        public void loginFail(String msg) {
            list.add("loginFail " + msg);
        }

        public void logoutSuccess(int code, String msg) {
            list.add("logoutSuccess " + code + " " + msg);
        }

        public void changeAccount(NPUserInfo user) {
            list.add("changeAccount");
        }

        public void loginUiClose() {
            list.add("loginUiClose");
        }

        public void onSuccess(String msg) {
            list.add("onSuccess " + msg);
        }

        public void onFailure(String msg) {
            list.add("onFailure " + msg);
        }

        /**
         * Numeric answers are recorded as code and message, as in 0 100 gems for a redeemed gift
         * code.
         */
        public void onCallBack(int code, String msg) {
            list.add(code + " " + msg);
        }

        public void onInitSuccess() {
            list.add("initSuccess");
        }

        public void onInitFail(String msg) {
            list.add("initFail " + msg);
        }

        /** The next answer, once it has come. */
        String next() {
            // Blocks until an answer is there, then takes the oldest, so repeated calls return
            // answers in the order they came.
            await(() -> !list.isEmpty());
            return list.remove(0);
        }
    }

    @After
    public void tearDown() {
        NPSDKHelper.onDestroy(activity);
    }

    private void init() {
        NPSDKHelper.init(activity);
        // init is asynchronous; await holds the test until isInitSuccess reports the configuration
        // loaded.
        await(NPSDKHelper::isInitSuccess);
    }

    /** A first start in silent mode with guest login: the SDK logs a new guest in by itself. */
    private UserStore.User loginAsGuest(int... loginTypes) {
        // Configuration changes have to come before init(), which is when the configuration is
        // loaded.
        server.config().silentLogin = true;
        server.config().loginTypes = loginTypes;
        init();
        NPSDKHelper.login(activity, calls);
        // The guest's user id is already set when the success answer arrives, so it prefixes the
        // expected line.
        assertTrue(calls.next().startsWith("loginSuccess " + UserInfo.getUserId()));
        // The server's record of this user, found by session, lets tests bind it or read what the
        // server stored for it.
        return server.users().bySession(UserInfo.getSessionId());
    }

    @Test
    public void initLoadsTheConfigurationAndInitConfigAnswersAtOnce() {
        // Every value set here is expected back in LoginInfo after init; login types keep their
        // configured order, 5 then 3.
        server.config().loginTypes = new int[] {5, 3};
        server.config().payTypes = new int[] {12};
        server.config().mType = 3;
        server.config().silentLogin = true;
        server.config().agreementUrl = "http://web.qa.example/agreement";
        server.config().agreementVersion = 2;
        server.config().announcementType = 1;
        init();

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

        // After a successful init, initConfig answers before it returns, so the list is read
        // directly without next().
        NPSDKHelper.initConfig(activity, calls);
        assertEquals(Arrays.asList("initSuccess"), calls.list);
    }

    @Test
    public void initConfigFailsWhenTheServerIsDown() {
        // With no server, initConfig reports networkerror and init never counts as successful.
        server.stop();
        NPSDKHelper.initConfig(activity, calls);
        assertEquals("initFail networkerror", calls.next());
        assertFalse(NPSDKHelper.isInitSuccess());
    }

    @Test
    public void customLoginFailsOnBadJsonAndLogsInWithGoodJson() {
        init();
        // Bad JSON fails before anything is saved: no token is stored and nobody is logged in.
        NPSDKHelper.saveCustomLoginInfo(activity, "not json", calls);
        assertEquals("loginFail Json parsing error", calls.next());
        assertFalse(NPSDKHelper.hasCustomLoginToken(activity));
        assertFalse(NPUserCenter.instance().isLogined());

        // The success line is built from userId, nickName and sessionId, giving loginSuccess 4321
        // Ann s-4321; realAuth 1 is expected to mark the user as verified.
        NPSDKHelper.saveCustomLoginInfo(activity, "{\"userId\":4321,\"nickName\":\"Ann\",\"sessionId\":\"s-4321\","
                + "\"account\":\"ann@example.com\",\"realAuth\":1}", calls);
        assertEquals("loginSuccess 4321 Ann s-4321", calls.next());
        assertTrue(NPSDKHelper.hasCustomLoginToken(activity));
        assertTrue(NPSDKHelper.isRealnameVerified(activity));
    }

    @Test
    public void logoutReportsAndClearsTheLogin() {
        loginAsGuest(5, 1, 3);
        // logout answers code 0 and clears both the session and the stored login flag.
        NPSDKHelper.logout(activity);
        assertEquals("logoutSuccess 0 logout", calls.next());
        assertEquals("", UserInfo.getSessionId());
        assertFalse(AccountUtil.getLoginFlag(activity));
        // A second logout only shows a toast; the empty list shows that no listener answer was
        // sent.
        NPSDKHelper.logout(activity);
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.list.isEmpty());
    }

    @Test
    public void switchAccountReportsTheSwitchAndClearsTheLogin() {
        loginAsGuest(5, 1, 3);
        // Switching reports code 90881 with the text switch account and clears the login flag, as
        // logout does.
        NPSDKHelper.switchAccount(activity);
        assertEquals("logoutSuccess 90881 switch account", calls.next());
        assertFalse(AccountUtil.getLoginFlag(activity));
        // With no one logged in it shows a toast instead of answering.
        NPSDKHelper.switchAccount(activity);
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestBindsThroughTheBindPage() {
        server.config().mType = 1; // third-party login screen: only the email type allows binding
        loginAsGuest(5, 3);
        // The bind page is started asynchronously, so the test polls for it; the one-element array
        // lets the lambda keep the intent it found.
        NPSDKHelper.bindAccount(activity, calls);
        Intent[] page = {null};
        await(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(NPConst.BIND_URL, page[0].getStringExtra("url"));
        assertEquals(4, page[0].getIntExtra("template", 0));

        // A first page is closed by the WX_CLOSE broadcast alone, without any bind.
        NeWebViewActivity closed = Robolectric.buildActivity(NeWebViewActivity.class, page[0]).setup().get();
        activity.sendBroadcast(new Intent(NPConst.WX_CLOSE));
        // The broadcast is delivered on the main looper, so it is idled before the page is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());

        NeWebViewActivity web = Robolectric.buildActivity(NeWebViewActivity.class, page[0]).setup().get();
        WebView webView = web.findViewById(ResourceUtils.getResourceId(web, "web"));
        // The same template 4 the intent carries is expected in the URL the page loads.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("template=4"));
        ((NeWebViewActivity.JSBridge) shadowOf(webView).getJavascriptInterface("npsdk")).callNative(NPConst.WX_BIND_SUCCESS);
        // The bridge call posts its work to the main looper, so idling it lets the page finish and
        // the bind answer go out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        assertEquals("onSuccess bind_success", calls.next());
        // The BindAccount broadcast: the game hears that the account changed.
        assertEquals("logoutSuccess 90881 switch account", calls.next());
    }

    @Test
    public void bindAccountRefusesABoundGuestAndAPhoneUser() {
        // Marking the guest as bound on the server with type 3 makes the SDK refuse with has_bind.
        UserStore.User guest = loginAsGuest(5, 1, 3);
        server.users().bind(guest, 3, "guest@example.com");
        NPSDKHelper.bindAccount(activity, calls);
        assertEquals("onFailure has_bind", calls.next());

        // A phone login, with the code the server issued for that number, replaces the guest; a
        // phone user is then refused with bind_failure.
        WelsalixLoginUtils.getInstance().onLogin(activity, "13800001234", server.users().verifyCode("13800001234"), 1);
        assertTrue(calls.next().startsWith("loginSuccess"));
        NPSDKHelper.bindAccount(activity, calls);
        assertEquals("onFailure bind_failure", calls.next());
    }

    @Test
    public void submitRoleInfoReachesTheServer() {
        UserStore.User user = loginAsGuest(5, 1, 3);
        NPRoleInfo role = new NPRoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(12);
        role.setServerId("s1");
        // The server stores the role under serverId:roleId as name:level, so s1:r1 maps to
        // Hero:12; the success message itself is empty.
        NPSDKHelper.submitRoleInfo(activity, role, calls);
        assertEquals("onSuccess ", calls.next());
        assertEquals("Hero:12", user.roles.get("s1:r1"));
    }

    @Test
    public void realNameRegisterVerifiesTheUserAndAntiAddictionTellsItsAge() {
        loginAsGuest(5, 1, 3);
        // Before verification the query answers code 0 with verified 0 and adult 1.
        NPSDKHelper.antiAddictionQuery(activity, calls);
        assertEquals("0 {\"verified\":0,\"adult\":1}", calls.next());
        // An ID number of 12345 is rejected and the user stays unverified.
        NPSDKHelper.realNameRegister(activity, "Ann", "13800001234", "12345", calls);
        assertEquals("onFailure name or ID number not valid", calls.next());
        assertFalse(NPSDKHelper.isRealnameVerified(activity));

        NPSDKHelper.realNameRegister(activity, "Ann", "13800001234", "11010120150101001X", calls);
        assertEquals("onSuccess ", calls.next());
        assertTrue(NPSDKHelper.isRealnameVerified(activity));
        // After verification with this ID number the answer changes to verified 1 and adult 0.
        NPSDKHelper.antiAddictionQuery(activity, calls);
        assertEquals("0 {\"verified\":1,\"adult\":0}", calls.next());
        // A repeated registration only shows a toast, so no answer is awaited.
        NPSDKHelper.realNameRegister(activity, "Ann", "13800001234", "11010120150101001X", calls);
        assertEquals("Your real name is already verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkGiftCodeRedeemsOnceAndTellsANetworkError() {
        loginAsGuest(5, 1, 3);
        server.users().addGiftCode("WELCOME", "100 gems");
        // A code redeems once: the first call answers 0 with the reward text, the second 13, and
        // with the server stopped 10 with a network error message.
        NPSDKHelper.checkGiftCode(activity, "WELCOME", calls);
        assertEquals("0 100 gems", calls.next());
        NPSDKHelper.checkGiftCode(activity, "WELCOME", calls);
        assertEquals("13 gift code already used", calls.next());
        server.stop();
        NPSDKHelper.checkGiftCode(activity, "WELCOME", calls);
        assertEquals("10 Network error, please try again", calls.next());
    }

    @Test
    public void historyAccountsSurviveARestartAndNoSessionIsLeftOnSharedStorage() throws Exception {
        // Mounted external storage gives the SDK somewhere to write, so the final scan has files
        // to inspect.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserStore.User guest = loginAsGuest(5, 1, 3);
        String session = UserInfo.getSessionId();
        // Waits until the server has the login report for this guest, so the login is complete
        // before the SDK is destroyed.
        await(() -> guest.loginReport.contains("\"userid\":" + guest.id));
        // Destroying the SDK, calling newProcess and running init again acts as a restart: the
        // single account in the list has to come back from what the SDK saved.
        NPSDKHelper.onDestroy(activity);
        server.newProcess();
        init();
        assertEquals(1, NPUserCenter.instance().accountList.size());
        assertEquals(String.valueOf(guest.id), NPUserCenter.instance().accountList.get(0).getUid());
        // Every regular file under external storage is read and must not contain the old session
        // string; the assertion message names any file that does.
        try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            // Casting the method reference to Iterable lets a for-each loop run over the stream,
            // which the try block closes.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                assertFalse(file.toString(), new String(Files.readAllBytes(file), "UTF-8").contains(session));
            }
        }
    }

    private Button floatButton() {
        // Looks through the views Robolectric's window manager holds for a Button labelled Me;
        // null means no float button is shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof Button && "Me".equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
        }
        return null;
    }

    @Test
    public void floatButtonShowsForTheLoggedInUserAndOpensTheUserCentre() {
        loginAsGuest(5, 1, 3);
        // Overlay permission is granted, then onStart and onResume are called, before the button
        // is looked up.
        ShadowSettings.setCanDrawOverlays(true);
        NPSDKHelper.onStart(activity);
        NPSDKHelper.onResume(activity);
        floatButton().performClick();
        // The user centre is started through the application, so the application's shadow, not the
        // activity's, records the intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NeProfilePortActivity.class.getName(), started.getComponent().getClassName());
        // onPause is expected to take the button off the window manager.
        NPSDKHelper.onPause(activity);
        assertNull(floatButton());
    }
}
