/*
 * Finds resource ids by name through Resources.getIdentifier instead of the generated R class, and
 * inflates layouts found that way.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名称查找资源id
 */
public class LayoutUtil {

    /**
     * @param name 资源名
     * @param type 资源类型，如 "layout"、"id"、"drawable"、"style"
     */
    public static int getIdByName(String name, String type, Context context) {
        // Looks in the context's own package, so names resolve only against resources of the app
        // that context belongs to.
        return getIdByName(name, type, context.getPackageName(), context);
    }

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * 按布局名加载布局
     */
    public static View inflate(Context context, String layoutName) {
        // With a null root, layout parameters on the layout's root element are not applied until
        // the view is attached to a parent.
        return LayoutInflater.from(context).inflate(getIdByName(layoutName, "layout", context), null);
    }
}
