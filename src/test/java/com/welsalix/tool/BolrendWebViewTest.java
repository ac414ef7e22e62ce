/*
 * Tests BolrendWebView as opened through WelsalixTool.BuilderWebView: the builder's show starts it
 * from a plain host activity, and open relaunches the captured intent as a live page. The tests
 * then call the page's WebViewClient and WebChromeClient callbacks directly through Robolectric
 * shadows. They cover the navigation bar, the loading dialog, certificate errors, links no app
 * resolves, runtime permissions and the file chooser. The fields closed, chosen and answers record
 * what the close and file chooser callbacks receive within one test.
 */
package com.welsalix.tool;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BolrendWebViewTest {

    private static final String URL = "https://example.com/notice";
    private static final String[] PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    private int closed;
    private Uri[] chosen;
    private int answers;

    /** Opens the page the way the game does: WelsalixTool's builder starts BolrendWebView. */
    private BolrendWebView open(String color, boolean showTitle) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new WelsalixTool.BuilderWebView(game).setNavigationColor(color).setTitleEnable(showTitle).create()
                .show(URL, () -> closed++);
        // The builder only starts an activity from the host, so the intent is taken from the
        // shadow and launched by hand to obtain the page.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(BolrendWebView.class, intent).setup().get();
    }

    private static int barColor(BolrendWebView page) {
        return ((ColorDrawable) page.findViewById(R.id.navigation_bar).getBackground()).getColor();
    }

    @Test
    public void builderOpensThePageWhichClosesThroughTheCallback() {
        BolrendWebView page = open("#1F6FB2", true);
        assertEquals(URL, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        // The color string parses with or without a leading "#", and six hex digits come out fully
        // opaque, so "1F6FB2" gives 0xFF1F6FB2.
        assertEquals(0xFF1F6FB2, barColor(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.title).getVisibility());
        // The back button starts hidden but keeps its space, whereas a disabled title is removed
        // from the layout entirely.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bt_back).getVisibility());

        BolrendWebView untitled = open("1F6FB2", false);
        assertEquals(0xFF1F6FB2, barColor(untitled));
        assertEquals(View.GONE, untitled.findViewById(R.id.title).getVisibility());

        untitled.findViewById(R.id.bt_close).performClick();
        assertTrue(untitled.isFinishing());
        // Two pages were opened but only the untitled one's close button was pressed, so the
        // callback count is exactly 1.
        assertEquals(1, closed);
    }

    @Test
    public void loadingDialogSpinsWhileLoadingAndIsSkippedForAFinishingPage() {
        BolrendWebView page = open("F5F2EC", false);
        WebView web = page.findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        // The loading dialog is the latest dialog shown after a page start, and its spinner image
        // must carry an animation.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(loading.findViewById(R.id.iv_ing).getAnimation());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(loading.isShowing());

        page.finish();
        // Once the page is finishing, a further page start must leave the dialog hidden.
        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aCertificateErrorIsNeverPassedOver() {
        BolrendWebView page = open("F5F2EC", false);
        WebView web = page.findViewById(R.id.web);
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The page gets no SslError object; only the dialog and the calls reaching the handler are
        // examined.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Button clicks are delivered through the main looper, so it is drained before the
        // handler's calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing both buttons records a single cancel, so neither button leads to proceed.
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void aLinkThatNoAppOpensLeavesThePage() {
        BolrendWebView page = open("F5F2EC", false);
        WebView web = page.findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        // With activity checking on, starting an intent that no activity resolves throws, as on a
        // device with no app for the scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The page claims the link even though nothing can open it, and it stays open rather than
        // finishing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unknown-app://open"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void pageAsksOnlyForDeniedPermissions() {
        BolrendWebView page = open("F5F2EC", false);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // A page opened with nothing granted asks for all three permissions in one request under
        // code 10000.
        assertEquals(10000, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionUtil.hasPermission(page, CAMERA));
        assertFalse(PermissionUtil.hasPermission(page, READ_EXTERNAL_STORAGE));
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                PermissionUtil.getDeniedPermissions(page, PERMISSIONS));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With everything granted the result is null rather than an empty array, and a newly
        // opened page requests nothing.
        assertNull(PermissionUtil.getDeniedPermissions(page, PERMISSIONS));
        assertNull(shadowOf(open("F5F2EC", false)).getLastRequestedPermission());
    }

    @Test
    public void fileChooserAnswersWithCameraPhotoOrCancel() {
        BolrendWebView page = open("F5F2EC", false);
        WebView web = page.findViewById(R.id.web);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Without the camera and storage permissions the page is answered at once with nothing.
        chrome.onShowFileChooser(web, uris -> { answers++; chosen = uris; }, null);
        assertEquals(1, answers);
        assertNull(chosen);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        chrome.onShowFileChooser(web, uris -> { answers++; chosen = uris; }, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content Uri from the app's file provider, whose authority is
        // checked exactly.
        assertEquals("content", photo.getScheme());
        assertEquals("com.welsalix.idolaen.fileprovider", photo.getAuthority());
        // A successful camera result hands the chooser callback exactly that one Uri.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen);

        chrome.onShowFileChooser(web, uris -> { answers++; chosen = uris; }, null);
        // Item 2 answers with null, bringing the total to three answers, one for each chooser
        // call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, answers);
        assertNull(chosen);
    }
}
