/*
 * Collects web-view display settings in a builder and opens BolrendWebView with them. create
 * copies the builder's fields into a WelsalixTool. show puts each setting into an Intent extra
 * under a fixed key, starts the activity from the stored Context, and keeps the callback in the
 * static mCallBack. The enums travel as Serializable extras, which Java enums are.
 */
package com.welsalix.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public class WelsalixTool {

    private ScreenOrientation mScreenOrientation;
    private NavigationBarType mNavigationBarType = NavigationBarType.DPI;
    private float mNavigationBarHeight;
    private int mNavigationBarColor;
    private boolean isShowTitle;
    private boolean isBackEnable;

    private LinkStyle mLinkStyle;

    private Context mContext;

    public interface WebViewCallBack {
        abstract void CloseWebView();
    }

    /**
     * Static, so every WelsalixTool shares one callback; each show replaces it with the one just
     * passed.
     */
    public static WebViewCallBack mCallBack;

    private WelsalixTool(BuilderWebView builder) {
        mScreenOrientation = builder.mScreenOrientation;
        mNavigationBarType = builder.mNavigationBarType;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mNavigationBarColor = builder.mNavigationBarColor;
        isShowTitle = builder.isShowTitle;
        mLinkStyle = builder.mTypeOfLink;
        mContext = builder.mContext;
        isBackEnable = builder.isBackEnable;
    }

    public void show(String url, WebViewCallBack callBack) {

        // No FLAG_ACTIVITY_NEW_TASK is added, so the Context should be an Activity: starting an
        // activity from another Context needs that flag.
        Intent intent = new Intent(mContext, BolrendWebView.class);
        // Keys are fixed strings; renaming one changes the extra the started activity receives.
        intent.putExtra("mScreenOrientation", mScreenOrientation);
        intent.putExtra("mNavigationBarType", mNavigationBarType);
        intent.putExtra("mNavigationBarHeight", mNavigationBarHeight);
        intent.putExtra("isBackEnable", isBackEnable);
        intent.putExtra("mNavigationBarColor", mNavigationBarColor);
        intent.putExtra("mTypeOfLink", mLinkStyle);
        intent.putExtra("isShowTitle", isShowTitle);
        intent.putExtra("Url", url);
        mContext.startActivity(intent);
        mCallBack = callBack;
    }

    public static class BuilderWebView {

        private ScreenOrientation mScreenOrientation = ScreenOrientation.PORTRAIT;
        private NavigationBarType mNavigationBarType = NavigationBarType.DPI;
        /**
         * Stays 0 unless setNavigationBarHeight is called, and is paired with type DPI.
         */
        private float mNavigationBarHeight;
        private int mNavigationBarColor = Color.parseColor("#F5F2EC");

        private Context mContext;

        private LinkStyle mTypeOfLink = LinkStyle.OUT;
        private boolean isShowTitle = false;
        private boolean isBackEnable = false;

        public BuilderWebView(Context context) {
            mContext = context;
        }

        public BuilderWebView setScreenOrientation(ScreenOrientation or) {
            mScreenOrientation = or;
            return this;
        }

        private BuilderWebView setNavigationBarHeight(NavigationBarType type, float height) {
            mNavigationBarType = type;
            mNavigationBarHeight = height;
            return this;
        }

        private BuilderWebView setBackEnable(boolean enable) {
            isBackEnable = enable;
            return this;
        }

        /**
         * Accepts the color with or without '#', so "F5F2EC" becomes "#F5F2EC". A null color
         * throws NullPointerException, and an unparseable one throws IllegalArgumentException from
         * Color.parseColor.
         */
        public BuilderWebView setNavigationColor(String color) {
            if (color.contains("#")) {
                mNavigationBarColor = Color.parseColor(color);
            } else {
                mNavigationBarColor = Color.parseColor("#" + color);
            }
            return this;
        }

        private BuilderWebView setLinkStyle(LinkStyle style) {
            mTypeOfLink = style;
            return this;
        }

        public BuilderWebView setTitleEnable(boolean enable) {
            isShowTitle = enable;
            return this;
        }

        public WelsalixTool create() {
            // Fields are copied at this point, so later builder changes do not reach a
            // WelsalixTool already created.
            return new WelsalixTool(BuilderWebView.this);
        }

    }

    public enum ScreenOrientation {
        PORTRAIT,
        SENSORLANDSCAPE,
        SENSOR
    }

    public enum NavigationBarType {
        DPI,
        PERCENTAGE
    }

    public enum LinkStyle {
        IN,
        OUT
    }
}
