/*
 * A base Activity that links every screen derived from it to one "ExitApp" broadcast. close()
 * sends that broadcast, and every live instance that receives it finishes. onCreate registers the
 * receiver and caches the display metrics used by the dip and sp converters. It also builds the
 * image options, initialises the process-wide ImageLoader once, and forces landscape when a
 * subclass opts in through canLandScreen. onClick debounces clicks and forwards at most one per
 * second to onNoDoubleClick.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Activity基类
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * This is the display density from the cached metrics, set in onCreate. It is 0 until onCreate
     * runs.
     */
    public float scale_pixel;

    //防止连点，延时
    private final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Holds the uptime of the last forwarded click. Dropped clicks do not update it.
     */
    private long lastClickTime = 0;

    private DisplayMetrics metrics;
    public int screenHeight;
    public int screenWidth;

    /**
     * Finishes this activity on any intent it receives. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(android.R.id.content);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, filter);

        // Must be filled in before dip2pixel or sp2pixel is called, because both read it without a
        // null check.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        scale_pixel = metrics.density;

        mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(
                        ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_icon_sdk_user_face_default"))
                .showImageOnLoading(
                        ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_icon_sdk_user_face_default"))
                .showImageOnFail(
                        ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_icon_sdk_user_face_default"))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new AuthImageDownloader(this))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // ImageLoader is a singleton, so the configuration from the first activity to get here is
        // the one kept. Later activities reuse it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(config);
        }

        // 决定是否需要横屏
        if (canLandScreen()) {
            boolean isLand = NPUserCenter.instance().isLandScreen();
            // 当前请求的方向是否已是横屏
            boolean isDefaultLand = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // Orientation is only changed toward landscape, and only when it is not already
            // requested. This method never switches a screen back to portrait.
            if (isLand && !isDefaultLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

    }

    /**
     * Subclasses return true to let the user center's landscape setting apply in onCreate.
     */
    public boolean canLandScreen() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering here balances the registration in onCreate. Skipping it would leak the
        // receiver after the activity is destroyed.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The broadcast also reaches this instance's own receiver. Finishing it directly as well means
     * it closes even before that broadcast is delivered.
     */
    public void close() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        super.finish();
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * For example, a density of 2.0 turns 16 dip into Math.round(32.0), which is 32.
     */
    public int dip2pixel(float dip) {
        return Math.round(metrics.density * dip);
    }

    /**
     * For example, 14 sp at a scaledDensity of 2.625 gives 36.75 + 0.5 = 37.25, which truncates to
     * 37.
     */
    public int sp2pixel(float sp) {
        float scaledDensity = metrics.scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    @Override
    public void onClick(View view) {
        // 使用开机时间
        long currentTime = SystemClock.uptimeMillis();
        // If the clock reads earlier than the stored time, the window is restarted from now
        // instead of producing a negative gap.
        if (currentTime < lastClickTime) {
            // 时光倒流
            lastClickTime = currentTime;
        }
        // The gap must be strictly greater than 1000 ms. For example, after a click at 5000, a
        // click at 5800 is dropped and lastClickTime stays 5000, so the next click at 6001 is
        // forwarded.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(view);
            lastClickTime = currentTime;
        }
    }

    /**
     * Subclasses override this to handle clicks that pass the debounce in onClick.
     */
    public void onNoDoubleClick(View view) {

    }

    /**
     * isDestroyed only exists from API 17 (JELLY_BEAN_MR1), so older devices check only
     * isFinishing.
     */
    public boolean isActive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !this.isFinishing() && !this.isDestroyed();
        } else {
            return !this.isFinishing();
        }
    }
}
