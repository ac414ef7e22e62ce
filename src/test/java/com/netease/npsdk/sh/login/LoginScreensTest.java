/*
 * Runs NPSDKHelper.login on a Robolectric activity and drives the login dialogs by clicking their
 * views. The SdkServerRule config chooses which screens appear: mType, silentLogin, agreement,
 * announcement and privacy settings. Each listener callback is appended to calls, and awaitSuccess
 * checks that exactly one success came and that its user is the server's user for that session.
 * Dialogs are found by fragment tag and views by resource id name, so renaming either breaks the
 * lookups.
 */
package com.netease.npsdk.sh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdkserver.SdkServerRule.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.gdpr.GdprManagerActivity;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.SpUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.utils.ResourceUtils;
import com.welsalix.idolaen.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import sdkserver.SdkServerRule;

/** NPSDKHelper.login on an activity, driven through the login screens' views. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    @Rule
    public SdkServerRule server = new SdkServerRule();

    /**
     * Callbacks in order as short words; loginFail adds its message, for example "fail
     * cancle_user_protocol".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The user of the latest loginSuccess, null until one arrives.
     */
    private NPUserInfo user;
    private Activity activity;
    private final NPLoginListener listener = new NPLoginListener() {
        @Override
        public void loginSuccess(NPUserInfo userInfo) {
            user = userInfo;
            calls.add("success");
        }

        @Override
        public void loginFail(String msg) {
            calls.add("fail " + msg);
        }

        @Override
        public void logoutSuccess(int code, String msg) {
            calls.add("logout");
        }

        @Override
        public void changeAccount(NPUserInfo userInfo) {
            calls.add("change");
        }

        @Override
        public void loginUiClose() {
            calls.add("close");
        }
    };

    @After
    public void tearDown() {
        NPSDKHelper.onDestroy(activity);
    }

    /** A start of the game that logs in: the SDK's process state is new, what it saved stays. */
    private void start() {
        // The first call has nothing to end; later calls destroy the previous activity before the
        // server begins a new process.
        if (activity != null) {
            NPSDKHelper.onDestroy(activity);
            server.newProcess();
        }
        // Cleared so each start's checks see only that start's callbacks.
        calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPSDKHelper.init(activity);
        await(NPSDKHelper::isInitSuccess);
        NPSDKHelper.login(activity, listener);
        // Attaches the first login fragment at once, so shown() finds it right after start().
        activity.getFragmentManager().executePendingTransactions();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game hears one success, the server's user of that session. */
    private void awaitSuccess() {
        // Any callback ends the wait; the idle that follows lets a second callback posted on the
        // main looper show up in the exact list check.
        await(() -> !calls.isEmpty());
        idle();
        assertEquals(Arrays.asList("success"), calls);
        assertEquals(server.users().bySession(user.getSessionId()).id, user.getUserId());
    }

    private DialogFragment shown(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private <T extends View> T view(DialogFragment fragment, String id) {
        // getIdentifier gives 0 for an unknown name, and the lookup then returns null.
        return fragment.getView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** Clicks the login type's button on the active mode's chooser (mType 1). */
    private void chooseType(int type) {
        click(view(shown("NeBoltrendLoginFragment"), "more_types").findViewWithTag(type));
    }

    @Test
    public void activeGuestLoginThenTheNextStartLogsInWithTheSavedToken() throws Exception {
        server.config().mType = 1;
        start();
        // Tag 5 is the guest button.
        chooseType(5);
        awaitSuccess();
        assertNull(shown("NeBoltrendLoginFragment"));
        long userId = user.getUserId();

        // A second start uses the saved token under an AutoLoginDialog instead of the chooser and
        // returns the same user id.
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        awaitSuccess();
        assertEquals(userId, user.getUserId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shown("SecondLoginFragment"));
    }

    @Test
    public void aQuickLoginAnswerThatCannotBeReadEndsWithTheNetworkToast() throws Exception {
        server.config().mType = 1;
        start();
        // A saved guest account lets the guest button log in with it, and the server then answers
        // LOGIN_RESP with bytes the client cannot parse.
        AccountUtil.recordGuestAccount(activity, "7", "s-7");
        server.answerUnreadable(NPSdkProtocol.LOGIN_RESP);
        chooseType(5);
        String networkError = ResourceUtils.getString(activity, "toastmsg_network_error");
        await(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        // The unreadable answer ends in the toast only; the listener hears neither success nor
        // failure.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void silentGuestLoginThenTheNextStartLogsInWithTheSavedToken() throws Exception {
        server.config().silentLogin = true;
        server.config().loginTypes = new int[] {5};
        start();
        // With silentLogin, FirstLoginFragment shows while the guest is being logged in and closes
        // on success.
        assertNotNull(shown("FirstLoginFragment"));
        awaitSuccess();
        assertNull(shown("FirstLoginFragment"));
        long userId = user.getUserId();

        start();
        // The next start shows AutoLoginTokenFragment instead.
        assertNotNull(shown("AutoLoginTokenFragment"));
        awaitSuccess();
        assertEquals(userId, user.getUserId());
        assertNull(shown("AutoLoginTokenFragment"));
    }

    /** A guest who logged in and out: the next start shows the history screen with that account. */
    private DialogFragment historyOfALoggedOutGuest() throws Exception {
        server.config().mType = 1;
        start();
        chooseType(5);
        awaitSuccess();
        NPSDKHelper.logout(activity);
        // The logout callback must arrive before the next start, or the token would still log in
        // automatically.
        await(() -> calls.contains("logout"));
        start();
        // After logout the start shows the history screen rather than logging in by itself.
        return shown("SecondLoginFragment");
    }

    @Test
    public void aHistoryAccountLogsInAgainWithItsSession() throws Exception {
        DialogFragment history = historyOfALoggedOutGuest();
        long userId = user.getUserId();
        // Clicking the first account row logs that account in again with the same user id as
        // before the logout.
        click(((ViewGroup) view(history, "accounts")).getChildAt(0));
        awaitSuccess();
        assertEquals(userId, user.getUserId());
        assertNull(shown("SecondLoginFragment"));
    }

    @Test
    public void deletingAHistoryAccountRemovesItFromStorage() throws Exception {
        View row = ((ViewGroup) view(historyOfALoggedOutGuest(), "accounts")).getChildAt(0);
        click(row.findViewById(activity.getResources().getIdentifier("delete", "id", activity.getPackageName())));
        // Deleting asks first in DeleteAccountFragment; only confirming empties the list.
        click(view(shown("DeleteAccountFragment"), "btn_confirm"));
        assertEquals(0, ((ViewGroup) view(shown("SecondLoginFragment"), "accounts")).getChildCount());
        // Clearing the in-memory list and reloading from storage shows the delete reached saved
        // data, not just the view.
        NPUserCenter.instance().accountList.clear();
        AccountUtil.loadHistoryAccount(activity);
        assertTrue(NPUserCenter.instance().accountList.isEmpty());
    }

    @Test
    public void phoneLoginWithTheCodeFromGetCode() throws Exception {
        start();
        DialogFragment form = shown("NeLoginFragment");
        ((EditText) view(form, "account")).setText("13800001234");
        click(view(form, "get_code"));
        await(() -> "Code sent; resend in 60 s".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(form, "code")).setText(server.users().verifyCode("13800001234"));
        Thread.sleep(600); // the screen drops a click within 500 ms of the one before
        click(view(form, "login"));
        awaitSuccess();
        // The phone account is found on the server under type 1 and the number.
        assertEquals(server.users().find(1, "13800001234").id, user.getUserId());
    }

    @Test
    public void aWrongCodeIsRefusedAndThePlayerStaysOnTheScreen() throws Exception {
        start();
        DialogFragment form = shown("NeLoginFragment");
        ((EditText) view(form, "account")).setText("13800001234");
        ((EditText) view(form, "code")).setText("123456");
        // No code was requested for this number, so 123456 cannot match.
        click(view(form, "login"));
        await(() -> !calls.isEmpty());
        // The server's refusal text is passed through as the loginFail message.
        assertEquals(Arrays.asList("fail wrong password or verify code"), calls);
        // A refused login creates no account.
        assertNull(server.users().find(1, "13800001234"));
        // The same fragment instance, still showing: the form is neither rebuilt nor closed.
        assertSame(form, shown("NeLoginFragment"));
        assertTrue(form.getDialog().isShowing());
    }

    @Test
    public void theFormOpensTheAgreementToReadOnly() throws Exception {
        start();
        DialogFragment form = shown("NeLoginFragment");
        click(view(form, "agreement"));
        DialogFragment agreement = shown("NeUserProtocolFragment");
        assertEquals("file:///android_asset/ne_sh_user_protocol.html",
                shadowOf((WebView) view(agreement, "web")).getLastLoadedUrl());
        click(view(agreement, "btn_agree"));
        assertNull(shown("NeUserProtocolFragment"));
        // getProtocolVersion stays -1, so agreeing from the form records no accepted version and
        // reports nothing to the game.
        assertEquals(-1, ToolUtils.getProtocolVersion(activity));
        assertTrue(calls.isEmpty());
        assertTrue(form.getDialog().isShowing());
    }

    @Test
    public void phoneAndPasswordLoginRegistersThePasswordForTheNextLogin() throws Exception {
        start();
        DialogFragment form = shown("NeLoginFragment");
        ((EditText) view(form, "account")).setText("13800005678");
        ((EditText) view(form, "code")).setText("secret1");
        // use_password turns the code field into a password; an unknown number with a password
        // registers a type 2 account that keeps it.
        click(view(form, "use_password"));
        click(view(form, "login"));
        awaitSuccess();
        assertEquals("secret1", server.users().find(2, "13800005678").password);
    }

    @Test
    public void emailLoginOnTheAccountScreen() throws Exception {
        server.config().mType = 3;
        start();
        DialogFragment form = shown("NeBoltrendLoginFragment");
        // mType 3 shows the account screen, which still offers the button tagged 9.
        assertNotNull(view(form, "more_types").findViewWithTag(9));
        ((EditText) view(form, "account")).setText("player@example.com");
        click(view(form, "get_code"));
        // Only the arrival of some toast is awaited; its text is not checked here.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        ((EditText) view(form, "code")).setText(server.users().verifyCode("player@example.com"));
        Thread.sleep(600);
        click(view(form, "login"));
        awaitSuccess();
        assertEquals(server.users().find(3, "player@example.com").id, user.getUserId());
    }

    @Test
    public void googleLoginThroughItsStandIn() throws Exception {
        server.config().mType = 1;
        start();
        chooseType(9);
        // Sign-in is started for a result; handing its own intent back as RESULT_OK data completes
        // it.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        awaitSuccess();
        // The new session's user carries a type 9 binding.
        assertTrue(server.users().bySession(user.getSessionId()).bindings.containsKey(9));
    }

    @Test
    public void facebookLoginThroughItsStandIn() throws Exception {
        server.config().mType = 1;
        start();
        chooseType(8);
        // Type 8 needs no extra screen: choosing it is enough for a success.
        awaitSuccess();
        assertTrue(server.users().bySession(user.getSessionId()).bindings.containsKey(8));
    }

    @Test
    public void weChatLoginThroughItsStandIn() throws Exception {
        server.config().mType = 1;
        start();
        chooseType(7);
        // The WeChat answer comes back through WXEntryActivity, built from the intent the SDK
        // started.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        awaitSuccess();
        assertTrue(server.users().bySession(user.getSessionId()).bindings.containsKey(7));
    }

    @Test
    public void closingTheChooserGivesLoginUiClose() throws Exception {
        server.config().mType = 1;
        start();
        click(view(shown("NeBoltrendLoginFragment"), "close"));
        // No await: closing reports loginUiClose before click returns.
        assertEquals(Arrays.asList("close"), calls);
        assertNull(shown("NeBoltrendLoginFragment"));
    }

    @Test
    public void aNewerAgreementComesFirstAndRefusingItFailsTheLogin() throws Exception {
        server.config().mType = 1;
        server.config().agreementUrl = "http://web.qa.example/agreement";
        // A version 2 agreement from the server appears after a type is chosen and before any
        // callback.
        server.config().agreementVersion = 2;
        start();
        chooseType(5);
        await(() -> shown("NeUserProtocolFragment") != null);
        assertTrue(calls.isEmpty());
        // btn_cancle refuses, which fails the login with cancle_user_protocol and closes the
        // chooser too.
        click(view(shown("NeUserProtocolFragment"), "btn_cancle"));
        assertEquals(Arrays.asList("fail cancle_user_protocol"), calls);
        assertNull(shown("NeBoltrendLoginFragment"));
    }

    @Test
    public void anAnnouncementOfType2IsShownAndItsCloseReportsTheSuccess() throws Exception {
        server.config().mType = 1;
        // Announcement type 2 shows after the login and holds back the success until it is closed.
        server.config().announcementType = 2;
        server.config().announcementUrl = "http://web.qa.example/notice";
        start();
        chooseType(5);
        await(() -> shown("NeAnnouncementFragment") != null);
        DialogFragment notice = shown("NeAnnouncementFragment");
        assertEquals("http://web.qa.example/notice", shadowOf((WebView) view(notice, "web")).getLastLoadedUrl());
        assertTrue(calls.isEmpty());
        click(view(notice, "close"));
        awaitSuccess();
        assertNull(shown("NeAnnouncementFragment"));
        assertNull(shown("NeBoltrendLoginFragment"));
    }

    @Test
    public void anEuPlayerIsAskedTheRegionAndTheDataCollectionFirstAndCanWithdrawTheAnswer() throws Exception {
        server.config().mType = 1;
        // privacyFlag 1 asks the region first, then the data-collection declaration, before the
        // login completes.
        server.config().privacyFlag = 1;
        start();
        chooseType(5);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
        // Items follow Locale.getISOCountries order, so the index of FR picks that country.
        shadowOf(region).clickOnItem(Arrays.asList(Locale.getISOCountries()).indexOf("FR"));
        idle();
        AlertDialog declaration = ShadowAlertDialog.getLatestAlertDialog();
        // A second alert, the declaration, follows the region list.
        assertNotSame(region, declaration);
        assertTrue(calls.isEmpty());
        click(declaration.getButton(AlertDialog.BUTTON_POSITIVE));
        awaitSuccess();
        // The chosen country reaches the server's record of the user, possibly after the success,
        // so it is awaited.
        await(() -> "FR".equals(server.users().bySession(user.getSessionId()).country));

        // GdprManagerActivity shows the saved consent: collect starts checked, and unchecking it
        // stores 0 at once.
        GdprManagerActivity manager = Robolectric.buildActivity(GdprManagerActivity.class).setup().get();
        CheckBox collect = manager.findViewById(manager.getResources().getIdentifier("collect", "id", manager.getPackageName()));
        assertTrue(collect.isChecked());
        collect.performClick();
        assertEquals(0, SpUtils.getCollectDeclareFlag(manager));
    }
}
