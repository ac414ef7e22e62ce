/*
 * Boots the app once and prints a trace instead of asserting anything: it waits up to about ten
 * seconds for SDK init, prints the login and pay types and the login screen mode that init loaded,
 * then calls login and prints every fragment shown with the texts a player would read. Every wait
 * pairs a short sleep, so background work can advance, with a main-looper idle, so posted
 * callbacks run.
 */
package com.calvotor.testidola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServerRule;

/**
 * The app's start (README: mvn -B -q test -Dtest=StartApp), with Robolectric as the Android host: the
 * stand-in SDK server, ServerEnv QA and the proxy settings (SdkServerRule), then MainActivity through
 * its lifecycle and the game's login call; it prints what the app did. Not a test: surefire runs it
 * only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule public SdkServerRule server = new SdkServerRule();

    @Test
    public void start() throws InterruptedException {
        // The SDK init begins during setup(), which runs create, start and resume.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity created, started and resumed; the SDK starts against the stand-in server on 127.0.0.1:"
                + System.getProperty("http.proxyPort") + " (ServerEnv QA)");
        // 400 rounds of a 25 ms sleep give init up to about ten seconds; the loop ends as soon as
        // init succeeds, and a failure is only printed, never thrown.
        for (int i = 0; i < 400 && !NPSDKHelper.isInitSuccess(); i++) {
            idle();
        }
        List<Integer> loginTypes = new ArrayList<>();
        for (LoginType type : LoginInfo.mListLoginTypes) {
            loginTypes.add(type.getType());
        }
        System.out.println("SDK init " + (NPSDKHelper.isInitSuccess() ? "succeeded" : "failed") + ": login types "
                + loginTypes + ", pay types " + LoginInfo.mListPayTypes + ", login screen mode " + LoginInfo.mType);

        // Only three callbacks print; logout and account-change answers are ignored here.
        NPSDKHelper.login(game, new NPLoginListener() {
            public void loginSuccess(NPUserInfo userInfo) {
                System.out.println("loginSuccess");
            }

            public void loginFail(String msg) {
                System.out.println("loginFail " + msg);
            }

            public void logoutSuccess(int code, String msg) {
            }

            public void changeAccount(NPUserInfo userInfo) {
            }

            public void loginUiClose() {
                System.out.println("loginUiClose");
            }
        });
        // One idle lets the login screen's fragment be added before the fragment manager is read.
        idle();
        // An empty fragment list prints nothing.
        for (Fragment screen : game.getFragmentManager().getFragments()) {
            List<String> texts = new ArrayList<>();
            texts(screen.getView(), texts);
            System.out.println("Login screen shown: " + screen.getClass().getSimpleName() + " " + texts);
        }
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background threads time to deliver responses; the idle then runs what
        // they posted to the main looper.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a player sees on the screen: every shown TextView (buttons included) that has one. */
    private static void texts(View view, List<String> texts) {
        // Stopping at a hidden view also skips all its children, and a fragment without a view
        // passes null, which ends here too.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels and fields don't fill the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
