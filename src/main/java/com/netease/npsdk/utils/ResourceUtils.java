/*
 * Looks up resources by name and type at run time through getIdentifier, searching the package of
 * the given context. getIdentifier returns 0 for an unknown name; the two methods that go on to
 * load the resource then throw Resources.NotFoundException.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the app's own package.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name));
    }

    private static int getId(Context context, String name, String type) {
        // The package comes from the context, so resources merged into the app can be found by
        // name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
