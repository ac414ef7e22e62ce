/*
 * Shows one URL in a WebView configured by intent extras: orientation, navigation bar colour,
 * title visibility, back button and link style. CustomWebViewClient counts finished page loads in
 * mLoading; once the first page has finished, link clicks are kept in this WebView (IN) or handed
 * to an external ACTION_VIEW activity (OUT). The isGoBack flag lets a back navigation bypass that
 * routing. CustomWebChromeClient dismisses the loading dialog shown at page start and grants web
 * permission requests only to the start URL's origin. It also serves file uploads with a photo
 * chooser whose result travels back through the activity's onActivityResult into the pending
 * callback. Every close path clears all cookies and calls WelsalixTool.mCallBack.CloseWebView().
 */
package com.welsalix.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

public class BolrendWebView extends BaseActivity {

    /**
     * These configuration fields are read from the intent in onCreate before initView uses them.
     */
    private float mNavigationBarHeight;
    private WelsalixTool.NavigationBarType mNavigationBarType;
    private int mNavigationBarColor;
    private boolean isBackEnable;
    private boolean isShowTitle;
    private String mUrl;
    private WelsalixTool.ScreenOrientation mScreenOrientation;
    private WelsalixTool.LinkStyle mTypeOfLink;

    private WebView mWebView;
    private TextView tvTitle;
    private ImageView btnBack;
    private RelativeLayout btnClose;
    private RelativeLayout rlNavigationBar;

    /**
     * The file a camera shot is written to; it is handed back as the upload result when the
     * chooser returns OK without a data Uri.
     */
    private Uri mImageUri;

    /**
     * Starts at -1 and is incremented in every onPageFinished, so link routing (which needs a
     * value above -1) only acts after the first page has finished. A redirect of the initial URL
     * sees -1 and is left to the WebView.
     */
    private int mLoading = -1;

    private CustomWebChromeClient mCustomWebChromeClient;
    private WelsalixPhotoUtils mPhotoUtils;

    /**
     * Set just before goBack() and cleared by the next shouldOverrideUrlLoading or onPageFinished,
     * so the back navigation is not rerouted by the link-style rules.
     */
    private boolean isGoBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the current ActivityThread's hidden-API warning as already shown; this runs before
        // any view is built.
        hidePAPIDialog();

        Intent intent = getIntent();
        // This extra must be present: initView switches on it, and a switch on a null enum throws
        // NullPointerException.
        mScreenOrientation = (WelsalixTool.ScreenOrientation) intent.getSerializableExtra("mScreenOrientation");
        mNavigationBarHeight = intent.getFloatExtra("mNavigationBarHeight", 0);
        mNavigationBarType = (WelsalixTool.NavigationBarType) intent.getSerializableExtra("mNavigationBarType");
        // Without extras the back button is enabled and the title shown, while a missing colour
        // becomes 0, which is fully transparent.
        isBackEnable = intent.getBooleanExtra("isBackEnable", true);
        mNavigationBarColor = intent.getIntExtra("mNavigationBarColor", 0);
        mTypeOfLink = (WelsalixTool.LinkStyle) intent.getSerializableExtra("mTypeOfLink");
        mUrl = intent.getStringExtra("Url");
        isShowTitle = intent.getBooleanExtra("isShowTitle", true);

        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.main);
        initView();

        // Clears the loading dialog's shared instance, so that onPageStarted asks for one bound to
        // this activity.
        WelsalixLoadingDialog.ClearInstance();

        super.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center);

        // Remote WebView debugging is switched on only when the app is built debuggable.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
            WebView.setWebContentsDebuggingEnabled(true);

    }

    private void initView() {

        mPhotoUtils = new WelsalixPhotoUtils();
        mWebView = findViewById(R.id.web);
        tvTitle = findViewById(R.id.title);
        btnBack = findViewById(R.id.bt_back);
        // Steps back through web history while there is any; on the first page it closes exactly
        // like the close button.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBackEnable) {
                    if (mWebView.canGoBack()) {
                        isGoBack = true;
                        mWebView.goBack();
                    } else {

                        // createInstance prepares CookieSyncManager for older platforms;
                        // removeAllCookie clears cookies for every WebView in the app, so the next
                        // session starts without them.
                        CookieSyncManager.createInstance(BolrendWebView.this);
                        CookieManager.getInstance().removeAllCookie();
                        finish();
                        // Called after finish() so the exit uses the centre animation instead of
                        // the default one.
                        overridePendingTransition(R.anim.out_from_center, R.anim.out_from_center);
                        if (WelsalixTool.mCallBack != null)
                            WelsalixTool.mCallBack.CloseWebView();
                    }
                }
            }
        });
        btnClose = findViewById(R.id.bt_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CookieSyncManager.createInstance(BolrendWebView.this);
                CookieManager.getInstance().removeAllCookie();

                finish();
                overridePendingTransition(R.anim.out_from_center, R.anim.out_from_center);
                if (WelsalixTool.mCallBack != null)
                    WelsalixTool.mCallBack.CloseWebView();
            }
        });

        rlNavigationBar = findViewById(R.id.navigation_bar);

        // Any other enum value leaves the orientation from the manifest unchanged.
        switch (mScreenOrientation) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case SENSORLANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case SENSOR:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }

        if (isShowTitle) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!isBackEnable) {
            // INVISIBLE rather than GONE keeps the button's space in the layout while hiding it.
            btnBack.setVisibility(View.INVISIBLE);
        }

        rlNavigationBar.setBackgroundColor(mNavigationBarColor);
        mWebView.loadUrl(mUrl);

        // Besides the settings, this builds mCustomWebChromeClient, whose constructor starts the
        // permission request and which onActivityResult dereferences later.
        doSetWebView();

    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Child views are removed before destroy() so the WebView's resources are released
            // when the activity goes away.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        WelsalixLoadingDialog.ClearInstance();
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void doSetWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // LOAD_NO_CACHE fetches every page from the network, never from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking them all.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Hardware layer on KitKat and later, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new CustomWebViewClient());
        mCustomWebChromeClient = new CustomWebChromeClient();
        mWebView.setWebChromeClient(mCustomWebChromeClient);

    }

    class CustomWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView continue the navigation itself; OUT returns true after
         * handing the link to another app, so this page stays put.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Log.e("sys", "mLoading++++1+++++" + mLoading);
            if (!isGoBack) {
                switch (mTypeOfLink) {
                    case IN://内链
                        if (mLoading > -1)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mWebView.loadUrl(request.getUrl().toString());
                            } else {
                                mWebView.loadUrl(request.toString());
                            }
                        break;
                    // The external app is started only after the first page has finished; before
                    // that, OUT links load inside the WebView.
                    case OUT:
                        if (mLoading > -1) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent.setData(Uri.parse(request.getUrl().toString()));
                            } else {
                                intent.setData(Uri.parse(request.toString()));
                            }
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app opens this link; the page stays as it is
                            }
                            return true;
                        }
                        break;
                }
            } else {
                // The back navigation has reached this point, so the flag is consumed and routing
                // resumes for the next link.
                isGoBack = false;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("sys", "mLoading++++1+++++" + mLoading);
            if (!isGoBack) {
                switch (mTypeOfLink) {
                    case IN://内链
                        if (mLoading > -1)
                            mWebView.loadUrl(url);
                        break;
                    case OUT:
                        if (mLoading > -1) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app opens this link; the page stays as it is
                            }
                            return true;
                        }
                        break;

                }
            } else {
                isGoBack = false;
            }
            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // a back navigation never reaches shouldOverrideUrlLoading; it ends here
            isGoBack = false;
            // The first completed load moves mLoading from -1 to 0, which enables link routing.
            mLoading++;
            Log.e("sys", new Date().toString() + ",req:" + url);
            Log.e("sys", "mLoading+++++++++" + mLoading);
            // The title bar shows the loaded page's own document title.
            tvTitle.setText(view.getTitle());

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            Log.e("sys", "onPageStarted:");
            // Shown on every page start and dismissed when onProgressChanged reports 100.
            WelsalixLoadingDialog.getInstance(BolrendWebView.this).show();

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("sys", "onReceivedError 1:");

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("sys", "onReceivedError 2:");

            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.e("sys", "onReceivedSslError:");

            AlertDialog.Builder builder = new AlertDialog.Builder(BolrendWebView.this);
            builder.setMessage("ssl证书验证失败");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    class CustomWebChromeClient extends WebChromeClient implements PermissionInterface {

        /**
         * Pending upload callbacks, one per WebView API path; each is set to null once a value has
         * been delivered so it is answered only once.
         */
        public ValueCallback<Uri> uploadFile;

        public ValueCallback<Uri[]> uploadFiles;

        private PermissionHelper mPermissionHelper;

        /**
         * Passed to popupDialog so that the chooser's result comes back through onActivityResult
         * with this code.
         */
        private static final int CHOOSE_REQUEST_CODE = 0x1001;

        public CustomWebChromeClient() {
            // Permissions are requested as soon as doSetWebView builds the client, before any
            // upload is attempted.
            mPermissionHelper = new PermissionHelper(BolrendWebView.this, this);
            mPermissionHelper.requestPermissions();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            this.uploadFile = uploadFile;
            Log.e("sys", "A++++++++++");
            openFileChooseProcess();

        }

        // For Android 5.0+
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFiles, FileChooserParams fileChooserParams) {
            Log.e("sys", "b++++++++++");
            this.uploadFiles = uploadFiles;
            openFileChooseProcess();
            // Returning true takes ownership of uploadFiles, so onReceiveValue must later be
            // called on it, even with null.
            return true;
        }

        private void openFileChooseProcess() {
            Log.e("sys", "c++++++++++");
            takePhoto();
        }

        private void takePhoto() {
            // The photo goes in the external storage root, named after the thread's CPU time in
            // milliseconds, e.g. "5231.jpg".
            String fileUri = Environment.getExternalStorageDirectory().getPath();
            File fileParent = new File(fileUri);
            if (!fileParent.exists()) {
                fileParent.mkdir();
            }
            File fileChild = new File(fileParent + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
            Log.e("sys", "fileUri++++++" + fileChild);
            mImageUri = Uri.fromFile(fileChild);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mImageUri = FileProvider7.getUriForFile(getApplicationContext(), fileChild);
            }

            // If any of the three permissions is missing, the chooser is treated as cancelled,
            // which hands null to the pending callback and releases the page's file input.
            if (!PermissionUtil.hasPermission(BolrendWebView.this, Manifest.permission.CAMERA)
                    || !PermissionUtil.hasPermission(BolrendWebView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !PermissionUtil.hasPermission(BolrendWebView.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                onActivityResult(CHOOSE_REQUEST_CODE, RESULT_CANCELED, null);
                return;
            }

            // The dialog receives the target Uri and request code, so a camera result is written
            // to mImageUri.
            if (mPhotoUtils != null)
                mPhotoUtils.popupDialog(BolrendWebView.this, mImageUri, CHOOSE_REQUEST_CODE, mCustomWebChromeClient);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("sys", "onProgressChanged:" + newProgress);
            if (newProgress == 100) {
                WelsalixLoadingDialog.getInstance(BolrendWebView.this).dismiss();
            }
        }

        @Override
        public String[] getPermissions() {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        @Override
        public int getPermissionsRequestCode() {
            // A code kept apart from CHOOSE_REQUEST_CODE, so the two kinds of result are not
            // confused.
            return 10000;
        }

        @Override
        public void requestPermissionsSuccess() {
        }

        @Override
        public void requestPermissionsFail() {
        }


        /**
         * The requested resources are granted only when the origin matches the start URL's scheme,
         * host and effective port; every other origin is denied.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onPermissionRequest(PermissionRequest request) {
            Log.e("sys", "onPermissionRequest:");
            if (isStartPageOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        /**
         * For an OK result, a Uri in data (a picked file) wins; with no data, the camera target
         * mImageUri is sent. A cancel sends null. Only RESULT_OK and RESULT_CANCELED are acted on.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.e("sys", requestCode + "====" + resultCode);
            if (resultCode == RESULT_OK) {
                Log.e("sys", "A====" + (requestCode == CHOOSE_REQUEST_CODE));
                if (requestCode == CHOOSE_REQUEST_CODE) {
                    Log.e("sys", "B====");
                    if (uploadFile != null) {
                        Log.e("sys", "C====");
                        Uri result = data == null ? null : data.getData();
                        if (result == null) {
                            Log.e("sys", "CC====");
                            uploadFile.onReceiveValue(mImageUri);
                            uploadFile = null;
                        } else {
                            Log.e("sys", "CCC====");
                            uploadFile.onReceiveValue(result);
                            uploadFile = null;
                        }
                    }
                    if (uploadFiles != null) {
                        Log.e("sys", "D====");
                        Uri result = data == null ? null : data.getData();
                        if (result == null) {
                            Log.e("sys", "DD====");
                            uploadFiles.onReceiveValue(new Uri[]{mImageUri});
                            uploadFiles = null;
                        } else {
                            Log.e("sys", "DDD====");
                            uploadFiles.onReceiveValue(new Uri[]{result});
                            uploadFiles = null;
                        }
                    }
                } else {
                    Log.e("sys", "C====");
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, and the inner method checks the request code itself.
        mCustomWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same history-then-close rule as the back button, and only when
        // back is enabled.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackEnable) {
            if (mWebView.canGoBack()) {
                isGoBack = true;
                mWebView.goBack(); // goBack()表示返回webView的上一页面
            } else {
                CookieSyncManager.createInstance(this);
                CookieManager.getInstance().removeAllCookie();
                finish();
                overridePendingTransition(R.anim.out_from_center, R.anim.out_from_center);
                if (WelsalixTool.mCallBack != null)
                    WelsalixTool.mCallBack.CloseWebView();
            }
        }
        // Every back key is reported as handled, even when back is disabled, so the system never
        // closes the activity on its own; other keys go to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * An origin using https on the same host with an explicit port 443 matches a start URL that
     * has no port, since both resolve to 443. The same host over http resolves to 80 and is
     * refused.
     */
    private boolean isStartPageOrigin(Uri origin) {
        if (origin == null || mUrl == null) {
            return false;
        }
        Uri start = Uri.parse(mUrl);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(start.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(start.getHost())
                && effectivePort(origin) == effectivePort(start);
    }

    /**
     * An explicit port wins; otherwise https maps to 443 and http to 80, and any other scheme
     * gives -1, so two such URIs compare equal.
     */
    private static int effectivePort(Uri uri) {
        int port = uri.getPort();
        if (port != -1) {
            return port;
        }
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            return 443;
        }
        if ("http".equalsIgnoreCase(uri.getScheme())) {
            return 80;
        }
        return -1;
    }

    private void hidePAPIDialog() {
        // Reflection reaches the private ActivityThread field; any failure, such as a missing
        // method or field, is printed and ignored.
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
