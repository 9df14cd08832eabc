/*
 * Opens the VIP screen, whose activity class is registered through init. Both navigation methods
 * build an explicit Intent for that class; one starts it plainly, the other expects a result under
 * the given request code.
 */
package com.synerel.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class RoutePath {
    /**
     * init must run before either navigation method, because the Intent target comes only from
     * this field.
     */
    private static Class<?> mVipClass;

    public static void init(Class<?> cs){
        mVipClass = cs;
    }

    /**
     * 直接跳转vip页面
     * @param context
     */
    public static void navigation(Context context){
        Intent intent = new Intent(context, mVipClass);
        context.startActivity(intent);
    }

    /**
     * 直接跳转vip页面,通过requestCode
     * @param activity
     * @param requestCode
     */
    public static void navigation(Activity activity,int requestCode){
        Intent intent = new Intent(activity, mVipClass);
        activity.startActivityForResult(intent,requestCode);
    }
}
