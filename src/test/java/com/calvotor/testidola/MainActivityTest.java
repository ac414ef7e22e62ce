/*
 * Drives the game activity's public entry points in a Robolectric host and checks what each one
 * leaves behind: bound services, permission requests, copied and unzipped files, started
 * activities, notifications and the replies sent back to the game. Every test begins from an
 * activity taken through setup() and an SDK whose init has finished, both prepared in start().
 * Replies to the game are read back from the log under the tag Unity, so tests that expect replies
 * collect them through replies() before checking them. TemporaryFolder gives every test its own
 * output directory.
 */
package com.calvotor.testidola;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdkserver.SdkServerRule.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.callabex.localnotification.LocalNotificationManager;
import com.netease.npsdk.helper.NPSDKHelper;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ProductInfo;
import com.welsalix.tool.BolrendWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkserver.SdkServerRule;

/** The jobs the game's C# side calls on its activity, built by Robolectric through its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public SdkServerRule server = new SdkServerRule();
    /**
     * A fresh folder is made before each test and deleted after it, so CopyAsset and UnzipObb
     * always write into a directory that does not exist yet.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so a test can drive further lifecycle steps after setup().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    /** The game's start: the SDK has started (its configuration is loaded) when a test begins. */
    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the SDK start and the
        // service binding the lifecycle test counts have already happened when a test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        await(NPSDKHelper::isInitSuccess);
    }

    /** The messages the game got on go.cb, in order, once there are {@code count}. */
    private static List<String> replies(int count) {
        // Waits until at least count messages are logged; if more have arrived, all of them are
        // returned, so callers read the first entries by index.
        await(() -> ShadowLog.getLogsForTag("Unity").size() >= count);
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each message has the form go.cb(payload): cutting the six-character prefix and the
            // closing bracket leaves the payload, so go.cb(1:3) becomes 1:3.
            got.add(item.msg.substring("go.cb(".length(), item.msg.length() - 1));
        }
        return got;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void lifecycleStartsTheSdkAndSurvivesPauseStopRestartAndDestroy() {
        // The shadow records every bind and unbind, which lets the test match the connection bound
        // at setup with the one unbound at destroy.
        ShadowApplication app = shadowOf(game.getApplication());
        assertEquals(1, app.getBoundServiceConnections().size());
        ServiceConnection floatView = app.getBoundServiceConnections().get(0);

        // Takes the activity through a second stop and restart before destroying it; the test then
        // expects exactly the connection bound at setup to have been unbound, once.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertTrue(game.isDestroyed());
        assertEquals(List.of(floatView), app.getUnboundServiceConnections());
    }

    @Test
    public void permissionsAreAskedOnlyWhenMissingAndTheAskIsSaved() {
        String[] wanted = {CAMERA, READ_PHONE_STATE};
        shadowOf(game.getApplication()).grantPermissions(wanted);
        // With both permissions granted nothing is requested, and the phone-state check answers 0.
        game.CheckAndRequestPermissions(wanted, 1);
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(0, game.CheckPhoneStatePermission());
        // GetData is expected to report false after a save made when nothing was asked, and true
        // after a save that follows a request.
        game.SaveData();
        assertFalse(game.GetData());

        // Denying only READ_PHONE_STATE is enough for the whole array to be requested again, with
        // the request code passed in.
        shadowOf(game.getApplication()).denyPermissions(READ_PHONE_STATE);
        assertEquals(1, game.CheckPhoneStatePermission());
        game.CheckAndRequestPermissions(wanted, 1);
        assertArrayEquals(wanted, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        game.SaveData();
        assertTrue(game.GetData());
    }

    @Test
    public void copyAssetCopiesAFolderAndKeepsAnExistingFileWhenAsked() throws Exception {
        File out = new File(tmp.getRoot(), "bundles");
        // Mode 0 on a missing folder creates it and copies every file of the AssetBundles asset
        // folder.
        game.CopyAsset("AssetBundles", out.getPath(), 0);
        assertEquals("title", text(new File(out, "title.bundle")));
        assertEquals("sound", text(new File(out, "sound.bundle")));

        File sound = new File(out, "sound.bundle");
        Files.write(sound.toPath(), "changed".getBytes("UTF-8"));
        // Mode 0 leaves the edited file as it is; mode 1 copies the asset over it again.
        game.CopyAsset("AssetBundles", out.getPath(), 0);
        assertEquals("changed", text(sound));
        game.CopyAsset("AssetBundles", out.getPath(), 1);
        assertEquals("sound", text(sound));
    }

    @Test
    public void regionFollowsTheDefaultLocale() {
        // The default locale is global to the JVM, so it is put back in finally even when the
        // assertion fails.
        Locale before = Locale.getDefault();
        try {
            // Locale.JAPAN has the country JP, which is what GetRegion is expected to return.
            Locale.setDefault(Locale.JAPAN);
            assertEquals("JP", game.GetRegion());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void webViewOpensTheUrlWithTheColourAndTitleAsked() {
        game.ShowNPWebView("https://example.com/news", "#204060", true);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(BolrendWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/news", page.getStringExtra("Url"));
        // The colour string #204060 is expected to arrive as an ARGB int with full alpha,
        // 0xFF204060.
        assertEquals(0xFF204060, page.getIntExtra("mNavigationBarColor", 0));
        assertTrue(page.getBooleanExtra("isShowTitle", false));
    }

    @Test
    public void playPricesAnswerEmptyBeforeSetupThenTheProductsJson() throws Exception {
        // Both products are registered with the billing client before setup, so the later query
        // can find them.
        BillingClient.addProduct("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
        BillingClient.addProduct("{\"productId\":\"gems_500\",\"type\":\"inapp\",\"price\":\"$4.99\"}");
        // Asked before IabSetup, this query is expected to answer with an empty string, which is
        // the first reply.
        game.QuerySkuCurrency("gems_100", "go", "cb");
        game.IabSetup();
        // Idling the main looper lets pending setup work finish before the second query.
        shadowOf(Looper.getMainLooper()).idle();
        // The ids are split on commas with the spaces around them ignored, and the unknown id is
        // dropped, so the answer holds two products keyed by position: 0 for gems_100 and 1 for
        // gems_500.
        game.QuerySkuCurrency("gems_100, gems_500,unknown", "go", "cb");
        List<String> got = replies(2);
        assertEquals("", got.get(0));
        JSONObject prices = new JSONObject(got.get(1));
        assertEquals(2, prices.length());
        assertEquals("gems_100", prices.getJSONObject("0").getString("productId"));
        assertEquals("$4.99", prices.getJSONObject("1").getString("price"));
    }

    @Test
    public void huaweiPricesAnswerTheProductsJson() throws Exception {
        Iap.addProduct(new ProductInfo("gems_100", 0, "100 gems", "€0.99", 990000, "EUR"));
        Iap.addProduct(new ProductInfo("pass", 1, "Season pass", "€9.99", 9990000, "EUR"));
        // The space before the comma is expected to be trimmed, so gems_100 still matches.
        game.QueryHuaWeiSkuCurrency("gems_100 ,pass", "go", "cb");
        List<String> got = replies(1);
        JSONObject prices = new JSONObject(got.get(0));
        // Only gems_100, added with 0 as its second argument, is expected back; pass, added with
        // 1, is left out even though it is asked for.
        assertEquals(1, prices.length());
        JSONObject gems = prices.getJSONObject("0");
        assertEquals("EUR", gems.getString("price_currency_code"));
        assertEquals("100 gems", gems.getString("title"));
        assertEquals("€0.99", gems.getString("price"));
        assertEquals("gems_100", gems.getString("productId"));
        // 990000 micros is 0.99 times one million, matching the price text.
        assertEquals(990000, gems.getLong("price_amount_micros"));
    }

    @Test
    public void unzipObbCopiesTheIndexedAssetsOnceAVersion() throws Exception {
        File out = new File(tmp.getRoot(), "patch");
        // The first call for this app version returns true and sends progress as done:total, from
        // 0:3 up to 3:3.
        assertTrue(game.UnzipObb(out.getPath(), "go", "cb"));
        List<String> got = replies(4);
        assertEquals(List.of("0:3", "1:3", "2:3", "3:3"), got);
        assertTrue(new File(out, "assetbundlebuildin.index").exists());
        assertEquals("title", text(new File(out, "title.bundle")));
        assertEquals("sound", text(new File(out, "sound.bundle")));
        // A marker named after the versionCode, such as 1.txt for version 1, is expected after the
        // copy; with it present the second call returns false.
        int version = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
        assertTrue(new File(out, version + ".txt").exists());

        assertFalse(game.UnzipObb(out.getPath(), "go", "cb"));
    }

    @Test
    public void unzipObb2ExtractsTheObbButNoEntryOutsideTheFolder() throws Exception {
        // The test writes its own archive at the path the activity reads, creating the parent
        // folders first.
        File obb = new File(game.getObbFilePath());
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The entries cover a folder entry, a plain file, a path that climbs out with .., and
            // a nested file whose parent folders have no entries of their own.
            for (String[] entry : new String[][] {{"data/", ""}, {"data/level1.bin", "level"}, {"../escape.txt", "bad"},
                    {"deep/a/b.bin", "nested, with no folder entries"}}) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        // Output goes two levels below the temporary root, so ../escape.txt would resolve to
        // tmp/obb/escape.txt, the file checked for absence below.
        File out = new File(tmp.getRoot(), "obb/out");
        assertTrue(game.unZipObb2(out.getPath(), "go", "cb"));
        List<String> got = replies(3);
        assertEquals(List.of("1:1875", "2:1875", "1875:1875"), got);
        assertEquals("level", text(new File(out, "data/level1.bin")));
        // deep and deep/a have no entries in the archive, so the extraction has to create missing
        // parent folders itself.
        assertEquals("nested, with no folder entries", text(new File(out, "deep/a/b.bin")));
        assertFalse(new File(out.getParentFile(), "escape.txt").exists());
        // A second call after a complete extraction is expected to return false.
        assertFalse(game.unZipObb2(out.getPath(), "go", "cb"));
    }

    @Test
    public void notificationIsShownOnTheChannelAndCleared() {
        // The channel has to exist before ShowNotification posts on it; its id, events, is what
        // the notification is expected to carry.
        LocalNotificationManager.registerNotificationChannel(game, "events", "Events", "Game events");
        game.ShowNotification("Stamina full", "Come back and play", "events", 3, true, 0);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Stamina full", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and play", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("events", shown.get(0).getChannelId());

        // ClearNotification is expected to remove every notification the activity posted, leaving
        // none in the manager.
        game.ClearNotification();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
