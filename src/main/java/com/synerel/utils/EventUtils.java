/*
 * Logs named events to Firebase Analytics, attaching string parameters taken from KV objects in a
 * Bundle. Every overload does nothing when the Context is null.
 */
package com.synerel.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synerel.model.KV;

/**
 * description:firebase数据埋点类
 */
public class EventUtils {

    //导出
    public  static final String EXPORT = "Export";
    /**
     * //导出的结果分为 true / false
     */
    public static final String EXPORT_RESULT = "result";

    //视频分辨率
    public static final String VIDEO_SIZE = "export_wh";

    // 视频导出 延长时间
    public static final String WATCH_ED_AD = "watch_ad";



    public static void onEvent(Context context,final String key){
        // Unlike the other overloads, this one does not check the key for emptiness, and it sends
        // an empty Bundle.
        if(context != null) {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(context).logEvent(key, bundle);
        }
    }

    public static void onEvent(Context context, final String key, KV kv){
        // Nothing is logged when the key is empty or kv is null.
        if(context != null && !TextUtils.isEmpty(key) && kv != null) {
            Bundle bundle = new Bundle();
            bundle.putString(kv.key,kv.value);
            FirebaseAnalytics.getInstance(context).logEvent(key, bundle);
        }
    }

    public static void onEvent(Context context, final String key, final KV... kvs){
        if(context != null && !TextUtils.isEmpty(key) && kvs != null) {
            Bundle bundle = new Bundle();
            for (KV kv: kvs) {
                // A repeated key overwrites the earlier value in the Bundle, so only the last KV
                // with that key is sent.
                bundle.putString(kv.key, kv.value);
            }
            FirebaseAnalytics.getInstance(context).logEvent(key, bundle);
        }
    }
}
