/*
 * Exercises the user centre screens the SDK opens for a logged-in player: the profile in portrait
 * or landscape, personal info, the bind list and the account-change pages. Each screen is started
 * by the SDK and then built by the test from the caught intent, and results go back only when the
 * test passes them on with receiveResult. Tests log a guest in by silent login with the types set
 * in setUp, and each callback of the shared listener is queued in calls and taken in order by
 * next(). Taps advance the clock first so the screens' double-click guards let them through.
 */
package com.netease.npsdk.sh.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdkserver.SdkServerRule.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.profile.bind.NeBindAccountActivity;
import com.netease.npsdk.sh.profile.change.NeChangeAccountActivity;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.npsdk.utils.WelsalixLoginUtils;
import com.welsalix.idolaen.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServerRule;
import sdkserver.UserStore;

/**
 * The user centre from NPSDKHelper.showUserCenter (and enterUserCenter), after a guest login
 * through the SDK's own silent login.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Rule
    public SdkServerRule server = new SdkServerRule();

    /**
     * The game's activity, made per test instance; init, login and the user centre calls all use
     * it.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /** The last user-centre screen that showUserCenter opened. */
    private Activity profile;
    /**
     * loginUiClose records nothing, so closing a screen never shows up in calls.
     */
    private final NPLoginListener listener = new NPLoginListener() {
        public void loginSuccess(NPUserInfo user) {
            calls.add("loginSuccess " + user.getUserId());
        }

        public void loginFail(String msg) {
            calls.add("loginFail " + msg);
        }

        public void logoutSuccess(int code, String msg) {
            calls.add("logoutSuccess " + code);
        }

        public void changeAccount(NPUserInfo user) {
            calls.add("changeAccount " + user.getUserId());
        }

        public void loginUiClose() {
        }
    };

    /** The next answer to the game, once it has come. */
    private String next() {
        // Takes the oldest callback, so answers are checked in the order they came; one not taken
        // waits for the next call.
        await(() -> !calls.isEmpty());
        return calls.remove(0);
    }

    /** A tap past the screens' double-click guards. */
    private static void click(View view) {
        // Two seconds of simulated time pass guards that read SystemClock; guards on the wall
        // clock are not moved, hence the sleep in phonePageLogsInWithAFreshCode. performClick
        // returning false means no listener ran.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getResourceId(activity, id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static String string(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Row i of a grid, as its adapter makes it (with its click listeners). */
    private static View row(GridView grid, int i) {
        // With a null convertView the adapter builds a new row that is not attached to the grid,
        // yet its click listeners still work.
        return grid.getAdapter().getView(i, null, grid);
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Fails first if the SDK started another screen, then runs it through create, start and
        // resume with the started intent so it reads its extras.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Before
    public void setUp() {
        // A guest logs in by itself; types 8, 7, 1 and 3 are offered too, so the bind and
        // change-account pages have rows for them.
        server.config().silentLogin = true;
        server.config().loginTypes = new int[] {5, 8, 7, 1, 3};
    }

    @After
    public void tearDown() {
        NPSDKHelper.onDestroy(game);
    }

    private UserStore.User loginAsGuest() {
        NPSDKHelper.init(game);
        await(NPSDKHelper::isInitSuccess);
        NPSDKHelper.login(game, listener);
        // The first callback must be the success for the id UserInfo now holds; the server record
        // is found by session so names, tags and bindings can be compared.
        String answer = next();
        assertEquals("loginSuccess " + UserInfo.getUserId(), answer);
        return server.users().bySession(UserInfo.getSessionId());
    }

    /** showUserCenter's screen, as the game's call starts it. */
    private <T extends Activity> T showUserCenter(Class<T> type) {
        NPSDKHelper.showUserCenter(game);
        // Caught from the application; the user_name extra must equal the logged-in name.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfo.getUserName(), started.getStringExtra("user_name"));
        T screen = open(type, started);
        profile = screen;
        return screen;
    }

    @Test
    public void portraitScreenShowsTheUserAndTheButtonsOfItsLoginType() {
        NPSDKHelper.init(game);
        await(NPSDKHelper::isInitSuccess);
        NPSDKHelper.showUserCenter(game);
        // Before any login the call only toasts that the user is not logged in.
        assertEquals(string("toastmsg_user_notlogin"), ShadowToast.getTextOfLatestToast());

        UserStore.User guest = loginAsGuest();
        // enterUserCenter starts the portrait screen too; its intent is taken here so the next one
        // belongs to showUserCenter.
        NPSDKHelper.enterUserCenter(game);
        assertEquals(NeProfilePortActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        NeProfilePortActivity profile = showUserCenter(NeProfilePortActivity.class);
        assertEquals(guest.name, text(profile, "user_name"));
        // The id line shows the server's userTag, not the numeric user id.
        assertEquals("ID:" + guest.userTag, text(profile, "user_id"));
        assertEquals("a" + NPConst.NPSDK_VERSION, text(profile, "boltend_sdk_version"));
        assertEquals(View.VISIBLE, view(profile, "change_pass").getVisibility());
        assertEquals(View.VISIBLE, view(profile, "user_profile").getVisibility());
        assertEquals(View.GONE, view(profile, "btn_gdpr").getVisibility());

        click(view(profile, "change_pass"));
        Intent manage = shadowOf(profile).getNextStartedActivity();
        // change_pass opens the USER_MANNAGE web page with type visitor for a guest.
        assertEquals(NPConst.USER_MANNAGE, manage.getStringExtra("url"));
        assertEquals("visitor", manage.getStringExtra("type"));
        click(view(profile, "privacy_policy"));
        NeUserHelpActivity privacy = open(NeUserHelpActivity.class, shadowOf(profile).getNextStartedActivity());
        assertEquals("file:///android_asset/ne_sh_user_privacy.html",
                shadowOf((android.webkit.WebView) view(privacy, "web")).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGridOffersOnlyBindingToARealNameGuest() {
        // With isRealNameAuth 1 the landscape grid holds only the bind item for a guest.
        server.config().isRealNameAuth = 1;
        server.config().agreementUrl = "http://web.qa.example/agreement";
        loginAsGuest();
        NeProfileActivity profile = showUserCenter(NeProfileActivity.class);
        GridView grid = (GridView) view(profile, "gridView");
        assertEquals(1, grid.getAdapter().getCount());
        TextView item = (TextView) row(grid, 0);
        assertEquals(string("user_profile_bind_account"), item.getText().toString());
        click(item);
        assertEquals(NeBindAccountActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // user_agreement loads the agreementUrl from the server config.
        click(view(profile, "user_agreement"));
        NeUserHelpActivity agreement = open(NeUserHelpActivity.class, shadowOf(profile).getNextStartedActivity());
        assertEquals("http://web.qa.example/agreement",
                shadowOf((android.webkit.WebView) view(agreement, "web")).getLastLoadedUrl());
    }

    @Test
    public void logoutFromTheProfileReachesLogoutSuccess() {
        loginAsGuest();
        NeProfilePortActivity profile = showUserCenter(NeProfilePortActivity.class);
        click(view(profile, "change_user"));
        // change_user logs out rather than switching: the game hears logoutSuccess, the screen
        // finishes and the login flag is cleared.
        assertEquals("logoutSuccess 90881", next());
        assertTrue(profile.isFinishing());
        assertFalse(IUtils.getLoginFlag());
    }

    @Test
    public void personalInfoChangeShowsInTheHeader() {
        UserStore.User guest = loginAsGuest();
        NeProfilePortActivity profile = showUserCenter(NeProfilePortActivity.class);
        click(view(profile, "user_profile"));
        Intent started = shadowOf(profile).getNextStartedActivity();
        NePersonalInfoActivity info = open(NePersonalInfoActivity.class, started);
        GridView avatars = (GridView) view(info, "avatar_list");
        // Avatars fill the grid after the screen opens, so three entries are awaited.
        await(() -> avatars.getAdapter().getCount() == 3);

        EditText name = (EditText) view(info, "nick_name");
        // A name of only a space is refused with a toast and the screen stays open.
        name.setText(" ");
        click(view(info, "save"));
        await(() -> "nickname missing".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());

        name.setText("Neo");
        // Picks position 1; the saved avatar must be that adapter item.
        avatars.performItemClick(null, 1, 1);
        click(view(info, "save"));
        await(info::isFinishing);
        assertEquals("Neo", guest.name);
        assertEquals(avatars.getAdapter().getItem(1), guest.avatar);

        // The profile updates only on the info screen's result, which the test hands over itself.
        shadowOf(profile).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("Neo", text(profile, "user_name"));
        assertEquals(guest.avatar, UserInfo.getAvatarUrl());
    }

    private NeBindAccountActivity bindList() {
        NeProfilePortActivity profile = showUserCenter(NeProfilePortActivity.class);
        click(view(profile, "bind_account"));
        NeBindAccountActivity bind = open(NeBindAccountActivity.class, shadowOf(profile).getNextStartedActivity());
        GridView list = (GridView) view(bind, "bind_list");
        // The bind list's adapter is set after the screen opens, so it is awaited.
        await(() -> list.getAdapter() != null);
        return bind;
    }

    /** Each row of the bind list: its text and its bound label. */
    private static List<String> rows(NeBindAccountActivity bind) {
        // Each entry reads "<type text>: <state>", for example "Welsalix: " followed by the
        // unbound text.
        GridView list = (GridView) view(bind, "bind_list");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(ResourceUtils.getResourceId(bind, "text"))).getText() + ": "
                    + ((TextView) row.findViewById(ResourceUtils.getResourceId(bind, "bind"))).getText());
        }
        return rows;
    }

    private static void tapRow(NeBindAccountActivity bind, int i) {
        GridView list = (GridView) view(bind, "bind_list");
        // Clicks the row's item view, which carries the row's listener.
        click(row(list, i).findViewById(ResourceUtils.getResourceId(bind, "item")));
    }

    @Test
    public void bindListMarksTheServerBindingsAndTheBindPageResult() {
        UserStore.User guest = loginAsGuest();
        // A WeChat binding made on the server before the list opens must show as bound.
        server.users().bind(guest, 7, "wx-1");
        NeBindAccountActivity bind = bindList();
        String unbound = string("ne_sh_bind_state_unbind");
        String bound = string("ne_sh_bind_state_bound");
        // Row order is Welsalix, WeChat, Facebook, Google; the later taps rely on these positions.
        assertEquals(List.of("Welsalix: " + unbound, string("ne_sh_login_type_wx") + ": " + bound,
                string("ne_sh_login_type_facebook") + ": " + unbound,
                string("ne_sh_login_type_google") + ": " + unbound), rows(bind));

        tapRow(bind, 0);
        Intent page = shadowOf(bind).getNextStartedActivity();
        assertEquals(NPConst.BIND_URL, page.getStringExtra("url"));
        // The Welsalix row opens BIND_URL with template 2 and bind 1.
        assertEquals(2, page.getIntExtra("template", 0));
        assertEquals(1, page.getIntExtra("bind", 0));
        NeWebViewActivity web = open(NeWebViewActivity.class, page);
        ((NeWebViewActivity.JSBridge) shadowOf((android.webkit.WebView) view(web, "web"))
                .getJavascriptInterface("npsdk")).callNative(NPConst.WX_BIND_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // The result the web activity set after its bridge reported WX_BIND_SUCCESS is handed back
        // to the bind list, which then marks row 0 bound.
        shadowOf(bind).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("Welsalix: " + bound, rows(bind).get(0));
    }

    @Test
    public void thirdPartyBindsMarkTheirRowsAndATakenAccountIsRefused() {
        UserStore.User first = loginAsGuest();
        NeBindAccountActivity bind = bindList();
        String bound = string("ne_sh_bind_state_bound");
        tapRow(bind, 2); // Facebook
        // Facebook binds with no extra screen and toasts success.
        await(() -> rows(bind).get(2).endsWith(bound));
        assertEquals(string("ne_sh_account_binding_succeeded"), ShadowToast.getTextOfLatestToast());

        tapRow(bind, 1); // WeChat answers its entry activity, which tells the bind screen
        open(WXEntryActivity.class, shadowOf(bind).getNextStartedActivity());
        await(() -> rows(bind).get(1).endsWith(bound));
        assertTrue(first.bindings.containsKey(7) && first.bindings.containsKey(8));

        // onLogin with empty account, password and type 5 logs a new guest in, whose attempt to
        // bind the Facebook account already bound to the first guest is refused.
        WelsalixLoginUtils.getInstance().onLogin(game, "", "", 5);
        assertTrue(next().startsWith("loginSuccess"));
        NeBindAccountActivity second = bindList();
        tapRow(second, 2);
        await(() -> "This account is already bound to another player".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rows(second).get(2).endsWith(bound));
    }

    private NeChangeAccountActivity changeAccount() {
        NeProfilePortActivity profile = showUserCenter(NeProfilePortActivity.class);
        click(view(profile, "change_account"));
        NeChangeAccountActivity change = open(NeChangeAccountActivity.class, shadowOf(profile).getNextStartedActivity());
        // Lets the history list fill before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return change;
    }

    @Test
    public void changingToAHistoryAccountEndsInChangeAccountAndClosesTheUserCentre() {
        UserStore.User guest = loginAsGuest();
        // An email login (type 3) makes the guest a history account and the email account current;
        // the history list leaves out the current account, so it has one row.
        WelsalixLoginUtils.getInstance().onLogin(game, "ann@example.com", "secret", 3);
        assertTrue(next().startsWith("loginSuccess"));

        NeChangeAccountActivity change = changeAccount();
        GridView history = (GridView) view(change, "listview");
        assertEquals(1, history.getAdapter().getCount());
        View item = row(history, 0).findViewById(ResourceUtils.getResourceId(change, "item"));
        // Counting dialogs shows that the first tap opens exactly one and the immediate second tap
        // opens none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(item);
        item.performClick(); // a second tap at once starts no second login
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("changeAccount " + guest.id, next());
        assertEquals(guest.id, UserInfo.getUserId());
        shadowOf(Looper.getMainLooper()).idle();
        // A successful change finishes both the change page and the profile screen.
        assertTrue(change.isFinishing() && profile.isFinishing());
    }

    @Test
    public void aGuestLoginAnsweredAsThePlayerGoesBackStillChangesTheAccount() throws InterruptedException {
        UserStore.User guest = loginAsGuest();
        WelsalixLoginUtils.getInstance().onLogin(game, "ann@example.com", "secret", 3);
        assertTrue(next().startsWith("loginSuccess"));
        NeChangeAccountActivity change = changeAccount();
        // other_login lists login types, with the guest at position 0.
        click(view(change, "other_login"));
        GridView types = (GridView) view(change, "listview");
        row(types, 0).findViewById(ResourceUtils.getResourceId(change, "item")).performClick(); // guest
        // The answer alone is taken in; Back leaves the page before its result is handled.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, at most 400 × 25 ms = 10 s, and stops as soon
        // as UserInfo holds the guest, so the tasks that handle the result are still pending when
        // Back comes.
        for (int i = 0; i < 400 && UserInfo.getUserId() != guest.id; i++) {
            Thread.sleep(25);
            if (!main.isIdle()) {
                main.runOneTask();
            }
        }
        // Returns true only if a page was on the back stack, here the login-type page.
        assertTrue(change.getFragmentManager().popBackStackImmediate()); // what Back does
        // changeAccount is reported even though the page was left first.
        assertEquals("changeAccount " + guest.id, next());
    }

    @Test
    public void deletingAHistoryAccountDropsItFromTheListAndTheStoredHistory() {
        loginAsGuest();
        WelsalixLoginUtils.getInstance().onLogin(game, "ann@example.com", "secret", 3);
        assertTrue(next().startsWith("loginSuccess"));
        NeChangeAccountActivity change = changeAccount();
        GridView history = (GridView) view(change, "listview");
        // Deleting the guest row asks for confirmation in DeleteAccountFragment.
        click(row(history, 0).findViewById(ResourceUtils.getResourceId(change, "delete")));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment ask = change.getFragmentManager().findFragmentByTag("DeleteAccountFragment");
        click(ask.getView().findViewById(ResourceUtils.getResourceId(change, "btn_confirm")));
        assertEquals(0, history.getAdapter().getCount());
        // The stored history keeps only the current type 3 account.
        assertEquals(1, NPUserCenter.instance().accountList.size());
        assertEquals(3, NPUserCenter.instance().accountList.get(0).getType());
    }

    @Test
    public void emailPageLogsInWithThePassword() {
        loginAsGuest();
        NeChangeAccountActivity change = changeAccount();
        GridView types = (GridView) view(change, "listview");
        // The email page is found by type 3 rather than by a fixed position.
        click(row(types, typeRow(types, 3)).findViewById(ResourceUtils.getResourceId(change, "item")));
        ((EditText) view(change, "account")).setText("ann@example.com");
        ((EditText) view(change, "password")).setText("secret");
        click(view(change, "login"));
        String changed = next();
        UserStore.User user = server.users().find(3, "ann@example.com");
        assertEquals("changeAccount " + user.id, changed);
        // Logging in with an unknown email and a password registers the account with it.
        assertEquals("secret", user.password);
        assertEquals(3, UserInfo.getLoginType());
    }

    /** The position of a login type on the login-type page. */
    private static int typeRow(GridView types, int type) {
        // Has no upper bound: a type missing from the page runs past the adapter's end.
        int row = 0;
        while (((LoginType) types.getAdapter().getItem(row)).getType() != type) {
            row++;
        }
        return row;
    }

    @Test
    public void phonePageLogsInWithAFreshCode() throws InterruptedException {
        loginAsGuest();
        NeChangeAccountActivity change = changeAccount();
        GridView types = (GridView) view(change, "listview");
        click(row(types, typeRow(types, 1)).findViewById(ResourceUtils.getResourceId(change, "item")));

        ((EditText) view(change, "account")).setText("13800001234");
        click(view(change, "get_code"));
        // The sent-code toast is the resource text formatted with 60.
        await(() -> String.format(string("ne_sh_login_code_sent"), 60).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(change, "code")).setText(server.users().verifyCode("13800001234"));
        Thread.sleep(600); // the page's guard drops a tap within 500 ms of the last (wall clock)
        click(view(change, "login"));
        String changed = next();
        UserStore.User user = server.users().find(1, "13800001234");
        assertEquals("changeAccount " + user.id, changed);
        // The account changes to the new phone account, and the login type becomes 1.
        assertEquals(1, UserInfo.getLoginType());
    }
}
