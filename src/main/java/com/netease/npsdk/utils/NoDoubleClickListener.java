/*
 * Ignores repeated clicks: subclasses override onNoDoubleClick, and each listener instance keeps
 * its own last-click time.
 */
package com.netease.npsdk.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to onNoDoubleClick only when a second has gone by since the last one it
 * passed.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus one second lets the very first click through, even when uptime is under
     * one second.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // If a click passed at 5000 ms, one at 5999 is dropped and one at 6000 passes; a dropped
        // click does not reset the timer.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public void onNoDoubleClick(View v) {
    }
}
