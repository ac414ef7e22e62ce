/*
 * Gives the host activity one object to forward its lifecycle callbacks to, held in a static field
 * between Create and Destroy. Every body is empty and onActivityResult returns false, so the
 * host's own result handling always runs.
 */
package com.calvotor.sgn.sgnfw.common.actplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The one hook bound to the host activity: Create makes it, Instance returns it until Destroy.
 * The host passes on each lifecycle call. No activity plugin is registered in this app, so the
 * calls change nothing and no activity result is consumed.
 */
public class ActivityPluginHook {

    /**
     * Null before the first Create and after Destroy, so a caller of Instance between those points
     * must check for null.
     */
    private static ActivityPluginHook sInstance;

    public static void Create(Activity activity) {
        // Each Create replaces any earlier hook, and the activity argument is not kept.
        sInstance = new ActivityPluginHook();
    }

    public static ActivityPluginHook Instance() {
        return sInstance;
    }

    public static void Destroy() {
        sInstance = null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    /**
     * Called with the current intent on every resume, so the same intent may come again.
     */
    public void handleIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    /**
     * @return true when a plugin handled the result; the host then keeps it from the base class.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onLowMemory() {
    }
}
