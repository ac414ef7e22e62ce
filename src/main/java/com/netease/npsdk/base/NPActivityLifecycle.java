/*
 * Tracks live activities by adding each created activity to a shared static list and removing it
 * when it is destroyed. The other lifecycle callbacks do nothing.
 */
package com.netease.npsdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

/**
 * Keeps the list of the app's live activities.
 */
public class NPActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared by all instances. setActivityList must supply it before any activity is created, or
     * the add in onActivityCreated throws NullPointerException.
     */
    private static List<Activity> activityList;

    public static void setActivityList(List<Activity> list) {
        activityList = list;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityList.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // List.remove drops only the first equal entry, and an activity that was never added
        // leaves the list unchanged.
        activityList.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
