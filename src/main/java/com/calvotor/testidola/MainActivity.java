/*
 * Hosts the Unity player and forwards each activity lifecycle callback, after the matching super
 * call, to ActivityPluginHook and NEOnlineHelper. It also offers public entry points for
 * permission checks, local notifications, a web view, store price lookups through Play Billing or
 * Huawei IAP, and extraction of bundled asset files or the obb expansion file into a target
 * directory. Asynchronous results go back through UnityPlayer.UnitySendMessage to the given game
 * object and method name. IabSetup must have connected before QuerySkuCurrency returns data. unzip
 * and unzip2 share one single-thread executor, and both report progress as "current:sum" strings.
 */
package com.calvotor.testidola;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welsalix.tool.WelsalixTool;
import com.callabex.localnotification.NotificationReceiver;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.calvotor.sgn.sgnfw.common.DebugLog;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements PurchasesUpdatedListener {

    private static String TAG = "UnityActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set to true once a permission request is issued and never reset afterwards; SaveData
     * persists it.
     */
    private Boolean isReqeustPermission = false;

    /**
     * Created by IabSetup. It is null until then, so QuerySkuCurrency relies on mIsBillingSetup
     * being false to avoid touching it.
     */
    private BillingClient mBillingClient;
    /**
     * Becomes true when onBillingSetupFinished fires, whatever the result code, and false on
     * disconnect. QuerySkuCurrency uses it as its only gate.
     */
    private boolean mIsBillingSetup = false;

    /**
     * Created lazily by unzip or unzip2 as a single-thread executor and then reused, so queued
     * copy and extraction jobs run one at a time in submission order.
     */
    private Executor mThreadPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "onCreate()----------");

        // Create must run before any Instance() call; every other lifecycle method here depends on
        // this having happened in onCreate.
        ActivityPluginHook.Create(this);
        ActivityPluginHook.Instance().onCreate(savedInstanceState);
        NEOnlineHelper.onCreate(this);

        DebugLog.d(TAG, "onCreate()+++++++++++");

    }

    /**
     * Android获取一些危险权限
     */
    public void CheckAndRequestPermissions(String[] permission, int requestCode) {
        // Runtime permissions start at API 23 (M); below it they are granted at install, so
        // nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        //检测权限有没有打开
        List permissionCheck = new ArrayList();
        // Collects only the permissions not yet granted; the list decides whether a request is
        // made at all.
        for (int i = 0; i < permission.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionCheck.add(permission[i]);
            }
        }

        if (permissionCheck.size() > 0) {
            //请求权限
            isReqeustPermission = true;
            // Passes the full original array, not only the missing entries. The outcome arrives
            // later in onRequestPermissionsResult with the same requestCode.
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
    }

    /**
     * Only checks, never requests: 0 means READ_PHONE_STATE is granted, 1 means denied or never
     * asked.
     */
    public int CheckPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }

        return 1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requestCode 1 is handled, and only the first result is inspected; other codes fall
        // through with no action.
        switch (requestCode) {
            case 1:
                // 如果请求被取消了，那么结果数组就是空的。
                //权限被允许后的业务逻辑操作，如下：
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.e(TAG, "onRequestPermissionsResult: success");
                }
                break;
        }
    }

    public void SaveData() {
        // commit writes synchronously on the calling thread. GetData reads the same "user" file
        // and key, and falls back to false when SaveData was never called.
        SharedPreferences sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRequestPermission", isReqeustPermission);
        editor.commit();
    }

    public boolean GetData() {
        SharedPreferences sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
        return sharedPreferences.getBoolean("isRequestPermission", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.d(TAG, "onStart()-------------");
        // Each lifecycle method calls super first, then ActivityPluginHook, then NEOnlineHelper,
        // so both helpers see events in the platform order.
        ActivityPluginHook.Instance().onStart();
        NEOnlineHelper.onStart(this);
        DebugLog.d(TAG, "onStart()++++++++++++");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.d(TAG, "onStop()-------------");
        ActivityPluginHook.Instance().onStop();
        NEOnlineHelper.onStop(this);
        DebugLog.d(TAG, "onStop()+++++++++++++");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.d(TAG, "onResume()-------------");
        ActivityPluginHook.Instance().onResume();
        // getIntent returns whatever onNewIntent last stored, so an intent delivered while running
        // reaches handleIntent at the next resume. The same intent is passed again on every later
        // resume.
        Intent intent = getIntent();
        if (intent != null) {
            DebugLog.d(TAG, "onResume() : intent.Action=" + intent.getAction());
            ActivityPluginHook.Instance().handleIntent(intent);
        }
        else {
            DebugLog.d(TAG, "onResume() : intent=NULL");
        }

        NEOnlineHelper.onResume(this);

        DebugLog.d(TAG, "onResume()+++++++++++++");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.d(TAG, "onPause()-------------");
        ActivityPluginHook.Instance().onPause();
        NEOnlineHelper.onPause(this);
        DebugLog.d(TAG, "onPause()+++++++++++++");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.d(TAG, "onRestart()-------------");
        ActivityPluginHook.Instance().onRestart();
        NEOnlineHelper.onRestart(this);
        DebugLog.d(TAG, "onRestart()+++++++++++++");
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy()-------------");
        // The instance's onDestroy must run before Destroy releases it; no Instance() call may
        // follow Destroy.
        ActivityPluginHook.Instance().onDestroy();
        ActivityPluginHook.Destroy();
        NEOnlineHelper.onDestroy(this);
        DebugLog.d(TAG, "onDestroy()++++++++++++");
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // Without setIntent, getIntent in onResume would keep returning the launch intent and the
        // new one would never reach handleIntent.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d(TAG, "onActivityResult()-------------");
        // A true return means the plugin consumed the result, so super is skipped. NEOnlineHelper
        // receives the result in both cases.
        if (!ActivityPluginHook.Instance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        NEOnlineHelper.onActivityResult(this, requestCode, resultCode, data);

        DebugLog.d(TAG, "onActivityResult()++++++++++++++");
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        DebugLog.d(TAG, "onLowMemory()-------------");
        ActivityPluginHook.Instance().onLowMemory();
        DebugLog.d(TAG, "onLowMemory()++++++++++++++");
    }

    public void CopyAsset(String oldPath, String newPath ,int overwrite)
    {
        // Only the value 1 enables overwriting; 0 or any other number keeps existing files.
        boolean bOverwrite = (overwrite == 1);
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            // list returns the children of an asset directory and an empty array for a plain file,
            // so a non-empty result is treated as a folder. An empty asset folder is then opened
            // as a file, which throws and is logged.
            files = assetManager.list(oldPath);
            if (files.length > 0) {
                // This is a folder
                File dir = new File(newPath);
                dir.mkdirs();
                // At the root, oldPath is "", so children are not prefixed with "/". Example:
                // CopyAsset("", "/d", 1) with asset a/b.txt recurses to CopyAsset("a", "/d/a"),
                // then to CopyAsset("a/b.txt", "/d/a/b.txt").
                for (String file : files)
                    if("".equals(oldPath))
                        CopyAsset(file, newPath + "/" + file, overwrite);
                    else
                        CopyAsset(oldPath + "/" + file, newPath + "/" + file, overwrite);
            }
            else
            {
                File fileNewPath = new File(newPath);
                // without overwrite == 1 an existing file is kept
                if(!bOverwrite && fileNewPath.exists())
                    return;

                // try-with-resources closes both streams even when the copy throws. The 1 KiB loop
                // writes only the bytes actually read on each pass.
                try (InputStream in = assetManager.open(oldPath);
                     FileOutputStream out = new FileOutputStream(fileNewPath)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                }
            }
        } catch (IOException e) {
            // Each recursive call catches its own IOException, so one failing file stops only that
            // branch while its siblings are still copied. The caller gets no failure signal.
            Log.d("CopyAsset", e.toString());
            Log.d("CopyAsset","oldPath:" + oldPath);
        }
    }

    public String GetRegion()
    {
        // Returns the country part of the default locale, such as "US", or an empty string when
        // the locale has none.
        return Locale.getDefault().getCountry();
    }

    public void ClearNotification()
    {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void ShowNotification(String title, String message, String channelID, int eventID, boolean IsSound, int priority)
    {
        // Notification channels exist from API 26 (O), so channelID is used only on that path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            new NotificationReceiver().SetNotification(this, title, message);
        else
            new NotificationReceiver().SetNotificationChannel(this, channelID, title, message);
    }

    public void ShowNPWebView(String url, String bgHexColor, boolean isShowTitle)
    {
        WelsalixTool.BuilderWebView builder = new WelsalixTool.BuilderWebView(this);
        builder.setNavigationColor(bgHexColor);
        builder.setTitleEnable(isShowTitle);
        // Color and title visibility must be set on the builder before create(), because show uses
        // the built instance.
        builder.create().show(url,null);
    }

    public void IabSetup()
    {
        // The builder registers this activity as the PurchasesUpdatedListener. The billing library
        // requires enablePendingPurchases before build.
        mBillingClient  = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        // The connection is asynchronous, so mIsBillingSetup stays false until the callback fires.
        // A query made right after IabSetup is answered with "".
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mIsBillingSetup = true;
                Log.d("QuerySkuCurrency","onBillingSetupFinished");
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsBillingSetup = false;
                Log.d("QuerySkuCurrency","onBillingServiceDisconnected");
            }
        });
    }

    public void QuerySkuCurrency(String skus, final String gameObjectName, final String callbackFunc)
    {
        // Replies with "" at once so that each call produces exactly one callback, even when
        // billing never connected.
        if(mIsBillingSetup == false)
        {
            Log.d("QuerySkuCurrency","mIsBillingSetup is false");
            UnityPlayer.UnitySendMessage(gameObjectName, callbackFunc, "");
            return;
        }

        // Spaces are stripped before splitting: "a, b,c" becomes ["a","b","c"], and an empty input
        // becomes [""]. The loop copies the ids into a growable list and logs each one.
        List<String> skuList = Arrays.asList(skus.replace(" ", "").split(","));
        List<String> skuListEx = new ArrayList<>();
        for (String str : skuList) {
            Log.d("QuerySkuCurrency Add", str);
            skuListEx.add(str);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only the INAPP type is queried, so subscription products return no details.
        params.setSkusList(skuListEx).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The reply is a JSON object keyed "0","1",… with each product's original JSON as
                // the value. index advances only after a successful parse, so the keys stay
                // contiguous when one entry fails. OK with an empty list sends "{}"; any other
                // code or a null list sends "".
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    int index = 0;
                    JSONObject jsonObjAll = new JSONObject();

                    for (SkuDetails skuDetails : skuDetailsList) {
                        try {
                            String strOriginalJson = skuDetails.getOriginalJson();
                            JSONObject jsonObj = new JSONObject(strOriginalJson);
                            jsonObjAll.put(Integer.toString(index),jsonObj);
                            Log.d("QuerySkuCurrency", strOriginalJson);
                            index++;
                        }catch (JSONException e)
                        {
                            Log.d("QuerySkuCurrency","JSONException:" + e.toString());
                        }
                    }

                    String strJsonObjAll = jsonObjAll.toString();
                    Log.d("QuerySkuCurrency", strJsonObjAll);
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackFunc, strJsonObjAll);
                } else {
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackFunc, "");
                }
            }
        });

    }

    /**
     * Unlike QuerySkuCurrency, this has no setup gate: an IAP client is obtained for each call.
     * Ids are parsed the same space-stripped, comma-split way.
     */
    public void QueryHuaWeiSkuCurrency(String skus, final String gameObjectName, final String callbackFunc)
    {
        List<String> skuList = Arrays.asList(skus.replace(" ", "").split(","));
        List<String> skuListEx = new ArrayList<>();
        for (String str : skuList) {
            Log.d("QueryHuaWeiSkuCurrency Add", str);
            skuListEx.add(str);
        }


        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0: consumable; 1: non-consumable; 2: auto-renewable subscription
        req.setPriceType(0);
        req.setProductIds(skuListEx);

        Task<ProductInfoResult> task = Iap.getIapClient(this).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the result.
                try {
                    List<ProductInfo> productList = result.getProductInfoList();
                    JSONObject jsonObjAll = new JSONObject();
                    int index = 0;
                    // Keys mirror the Play SKU JSON fields (productId, title, price,
                    // price_currency_code, price_amount_micros), so both store replies share one
                    // shape keyed "0","1",….
                    for (ProductInfo item : productList) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("price_currency_code",item.getCurrency());
                        jsonObj.put("title",item.getProductName());
                        jsonObj.put("price",item.getPrice());
                        jsonObj.put("productId",item.getProductId());
                        jsonObj.put("price_amount_micros",item.getMicrosPrice());
                        jsonObjAll.put(Integer.toString(index),jsonObj);
                        index++;
                    }
                    String strJsonObjAll = jsonObjAll.toString();
                    Log.d("QueryHuaWeiSkuCurrency", strJsonObjAll);
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackFunc, strJsonObjAll);
                }catch (JSONException e)
                {
                    // A single JSONException abandons the whole list and replies "".
                    Log.d("QueryHuaWeiSkuCurrency","onSuccess:JSONException : " + e.toString());
                    UnityPlayer.UnitySendMessage(gameObjectName, callbackFunc, "");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Exactly one of the success and failure listeners runs, so every call yields one
            // callback, with "" on failure.
            @Override
            public void onFailure(Exception e) {
                Log.d("QueryHuaWeiSkuCurrency","onFailure: " + e.toString());
                UnityPlayer.UnitySendMessage(gameObjectName, callbackFunc, "");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {}

    //hander 解压缩
    public String getObbFilePath()
    {
        // Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For
        // example, versionCode 12 gives
        // …/obb/com.calvotor.testidola/main.12.com.calvotor.testidola.obb. Returns null when the
        // package lookup fails.
        Context context = getApplicationContext();
        String strPackageName = getApplicationContext().getPackageName();
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(strPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + strPackageName + File.separator + "main." +
                packageInfo.versionCode + "." + strPackageName + ".obb";
    }

    /**
     * mkdirs creates the missing parent levels too. A failure is not reported, and the path is
     * returned unchanged either way.
     */
    public String createDirectoryIfNeeded(String a_sPath)
    {
        File fTest = new File(a_sPath);
        if (!fTest.exists() || !fTest.isDirectory())
            fTest.mkdirs();
        return a_sPath;
    }

    /**
     * Returns as soon as the job is queued; all extraction and reporting happen on mThreadPool,
     * with progress posted to the UI thread.
     */
    public void unzip2(final String gameObjectName, final String callbackFunc, final File zipFile, final String outputPath, final String versionFilePath) throws IOException
    {
        Log.d("unzip", "开始解压:" + zipFile.getAbsolutePath() + " 目标：" + outputPath);
        createDirectoryIfNeeded(outputPath);
        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile))) {
                    ZipEntry zipEntry = null;
                    // The trailing separator keeps a sibling such as "/sdcard/out2" from matching
                    // "/sdcard/out". An entry "../out2/x" canonicalises outside "/sdcard/out/" and
                    // is skipped.
                    String canonicalOutputPath = new File(outputPath).getCanonicalPath() + File.separator;

                    // Starting denominator for progress reports; see the adjustment below for what
                    // happens when the real count exceeds it.
                    int sumFile = 1875;
                    int CurrentIndex = 0;
                    while ((zipEntry = inZip.getNextEntry()) != null) {
                        String szName = zipEntry.getName();
                        if (zipEntry.isDirectory()) {
                            //获取部件的文件夹名
                            szName = szName.substring(0, szName.length() - 1);
                            File folder = new File(outputPath + File.separator + szName);
                            // skip entries that would land outside outputPath
                            if (!folder.getCanonicalPath().startsWith(canonicalOutputPath)) {
                                continue;
                            }
                            folder.mkdirs();
                        } else {
                            File file = new File(outputPath + File.separator + szName);
                            // skip entries that would land outside outputPath
                            if (!file.getCanonicalPath().startsWith(canonicalOutputPath)) {
                                continue;
                            }
                            // An existing file is removed and recreated, so its contents are
                            // replaced.
                            if (file.exists()) {
                                file.delete();
                            }

                            createDirectoryIfNeeded(file.getParent());
                            file.createNewFile();
                            FileOutputStream out = new FileOutputStream(file);
                            int len;
                            byte[] buffer = new byte[1024];
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the archive, so this loop copies exactly one entry.
                            while ((len = inZip.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                out.flush();
                            }
                            out.close();

                            ++CurrentIndex;
                            // Keeps the denominator one ahead once the real count reaches it. At
                            // file 1875 the sum becomes 1876 and "1875:1876" is sent, so current
                            // equals sum only in the final report.
                            if(CurrentIndex >= sumFile)
                            {
                                sumFile = CurrentIndex + 1;
                            }

                            // Only file entries advance the count; directory entries send no
                            // progress.
                            nativeObbUnzipProgress(gameObjectName, callbackFunc, CurrentIndex, sumFile);
                        }
                    }

                    // The version marker is written only after every entry has been processed, and
                    // unZipObb2 checks for it to decide whether to extract again.
                    File newFile = new File(versionFilePath);
                    newFile.createNewFile();
                    nativeObbUnzipProgress(gameObjectName, callbackFunc, sumFile, sumFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException ends with "1:1", the same shape as completion, but no marker
                    // is written, so the next call extracts again.
                    nativeObbUnzipProgress(gameObjectName, callbackFunc, 1, 1);
                }
            }
        });
    }

    private void nativeObbUnzipProgress(final String gameObjectName, final String callbackFunc, final int current, final int sum) {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // %s formats the ints in decimal, giving strings such as "37:1875".
                String formatString = String.format("%s:%s", current, sum);
                UnityPlayer.UnitySendMessage(gameObjectName, callbackFunc, formatString);
            }
        });
    }

    /**
     * Returns true only when an extraction was queued; the result then comes through the progress
     * callback. Returns false when the obb is missing, the package lookup fails or the marker
     * shows the work is done, and in those cases no callback is sent.
     */
    public boolean unZipObb2(String unzipPath, String gameObjectName, String callbackFunc)
    {
        String OBBPath = getObbFilePath();
        if(OBBPath == null) {
            return false;
        }

        File fileOBB = new File(OBBPath);
        if(!fileOBB.exists()) {
            Log.d("UnzipObb", "无法找到obb文件:" + OBBPath);
            return false;
        }

        try {
            Context context = getApplicationContext();
            String strPackageName = getApplicationContext().getPackageName();
            PackageInfo packageInfo = null;

            try {
                packageInfo = context.getPackageManager().getPackageInfo(strPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            File fileDirectory = new File(unzipPath);
            // The marker is <unzipPath>/<versionCode>.txt, for example /data/x/12.txt for
            // versionCode 12, so a new app version forces a fresh extraction.
            String versionFilePath = fileDirectory + File.separator + packageInfo.versionCode + ".txt";

            //如果没有this directory，那么需要解压缩
            if(!fileDirectory.exists()) {
                fileDirectory.mkdirs();

                unzip2(gameObjectName, callbackFunc, fileOBB, fileDirectory.getAbsolutePath(), versionFilePath);

                return true;
            }
            else {
                // listFiles returns null when the path is not a readable directory. An existing
                // empty directory gives an empty array instead and falls through to the marker
                // check.
                if(fileDirectory.listFiles() == null) {
                    //需要unzip
                    unzip2(gameObjectName, callbackFunc, fileOBB, fileDirectory.getAbsolutePath(), versionFilePath);
                    return true;
                }

                File newFile = new File(versionFilePath);
                if(!newFile.exists()) {
                    Log.d("UnzipObb", versionFilePath + "不存在，所以判断，这个版本还未解压或者被删除");
                    fileDirectory.delete();
                    unzip2(gameObjectName, callbackFunc, fileOBB, fileDirectory.getAbsolutePath(), versionFilePath);
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only when the marker exists, meaning this version was already extracted.
        return false;
    }

    /**
     * Copies files listed in an asset index rather than unzipping. The list is the index file's
     * own name plus the first tab-separated column of each index line. Example: the line
     * "ui.bundle\t123" in AssetBundles/assetbundlebuildin.index copies AssetBundles/ui.bundle to
     * outputPath/ui.bundle.
     */
    public void unzip(String indexPath, final String outputPath, final String versionFilePath, final String gameObjectName, final String callbackFunc) throws IOException {
        Log.d("unzip", "开始拷贝:" + indexPath + " 目标：" + outputPath);

        createDirectoryIfNeeded(outputPath);

        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> fileNames = new ArrayList<>();
                    int listSize = 0;
                    // The index file itself comes first, so it is copied along with the files it
                    // names.
                    fileNames.add(indexPath.substring(indexPath.lastIndexOf("/") + 1));

                    BufferedReader bufferedReader = null;
                    try {
                        String line;
                        bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open(indexPath)));
                        while ((line = bufferedReader.readLine()) != null) {
                            String[] columns = line.split("\t");
                            if (columns.length > 0) {
                                fileNames.add(columns[0]);
                            }
                        }
                    } catch (IOException e) {
                        // A read error keeps the names collected so far and the copy proceeds with
                        // them.
                        Log.d("CopyFiles", e.toString());
                    } finally {
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException e) {
                                Log.d("CopyFiles", e.toString());
                            }
                        }
                    }

                    // indexPath must contain "/"; without one, lastIndexOf gives -1 and
                    // substring(0, -1) throws outside the IOException handlers.
                    String indexFolder = indexPath.substring(0, indexPath.lastIndexOf("/"));
                    listSize = fileNames.size();
                    for (int i = 0; i < fileNames.size(); ++i) {
                        String file = fileNames.get(i);
                        InputStream input = null;
                        try {
                            input = getAssets().open(indexFolder + File.separator + file);
                            File outFile = new File(outputPath + File.separator + file);
                            if (outFile.exists()) {
                                outFile.delete();
                            }

                            File parentDir = new File(outFile.getParent());
                            if (!parentDir.exists()) {
                                parentDir.mkdirs();
                            }

                            outFile.createNewFile();
                            FileOutputStream out = new FileOutputStream(outFile);
                            int len;
                            byte[] buffer = new byte[1024];
                            while ((len = input.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                out.flush();
                            }
                            out.close();
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("CopyFiles", e.toString());
                        }

                        // Sends i before it advances, so N files report "0:N" through "N-1:N", and
                        // the final report sends "N:N".
                        nativeObbUnzipProgress(gameObjectName, callbackFunc, i, listSize);
                    }

                    // The marker is created after the loop even when some files failed to copy,
                    // since those failures were caught inside the loop.
                    File newFile = new File(versionFilePath);
                    newFile.createNewFile();
                    if (listSize > 0)
                        nativeObbUnzipProgress(gameObjectName, callbackFunc, listSize, listSize);
                    else
                        nativeObbUnzipProgress(gameObjectName, callbackFunc, 1, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    nativeObbUnzipProgress(gameObjectName, callbackFunc, 1, 1);
                }
            }
        });
    }

    /**
     * Prefers the asset index. When AssetBundles/assetbundlebuildin.index exists, files are copied
     * through unzip using the same marker rules as unZipObb2; otherwise, or when listing throws,
     * the obb route is used. On Android File.separator is "/", which matches the "/" that unzip
     * splits on.
     */
    public boolean UnzipObb(String unzipPath, String gameObjectName, String callbackFunc)
    {
        boolean bRet = false;
        String indexPath = "AssetBundles" + File.separator+"assetbundlebuildin.index";
        try {
            boolean bFind = false;
            AssetManager assetManager = getApplicationContext().getAssets();
            // A missing AssetBundles folder lists as an empty array, so bFind stays false and the
            // obb route is taken.
            String[] assets = assetManager.list("AssetBundles");
            for(int i = 0; i < assets.length; i++){
                if(assets[i].equals("assetbundlebuildin.index")) {
                    bFind = true;
                    break;
                }
            }

            if(bFind) {
                try {
                    Context context = getApplicationContext();
                    String strPackageName = getApplicationContext().getPackageName();
                    PackageInfo packageInfo = null;

                    try {
                        packageInfo = context.getPackageManager().getPackageInfo(strPackageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }

                    File fileDirectory = new File(unzipPath);
                    // Same marker path as unZipObb2, so a marker written by either route marks the
                    // directory as done for both.
                    String versionFilePath = fileDirectory + File.separator + packageInfo.versionCode + ".txt";
                    //如果没有this directory，那么需要解压缩
                    if(!fileDirectory.exists()) {
                        fileDirectory.mkdirs();

                        unzip(indexPath, fileDirectory.getAbsolutePath(), versionFilePath, gameObjectName, callbackFunc);

                        return true;
                    }
                    else {
                        if(fileDirectory.listFiles() == null) {
                            //需要unzip
                            unzip(indexPath, fileDirectory.getAbsolutePath(), versionFilePath, gameObjectName, callbackFunc);
                            return true;
                        }

                        File newFile = new File(versionFilePath);
                        if(!newFile.exists()) {
                            Log.d("CopyPatchFiles", versionFilePath + "不存在，所以判断，这个版本还未解压或者被删除");
                            fileDirectory.delete();
                            unzip(indexPath, fileDirectory.getAbsolutePath(), versionFilePath, gameObjectName, callbackFunc);
                            return true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                // Marker present: nothing is queued and no callback is sent.
                return false;
            }
            else {
                // no built-in index in the assets: fall back to the obb file
                bRet = unZipObb2(unzipPath, gameObjectName, callbackFunc);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure listing the assets also falls back to the obb route rather than failing
            // outright.
            bRet = unZipObb2(unzipPath, gameObjectName, callbackFunc);
        }

        return bRet;
    }
}
