/*
 * Stores two lists of product ids, one-time and subscription, in a private SharedPreferences file.
 * Each list is saved as a single string joined with a fixed separator. initContext must run before
 * any getter or updater, since they all use the static preferences object. An update replaces the
 * whole stored list.
 */
package com.synerel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description: vip相关配置
 */
public class AppConfiguration {

    private static final String INAPP_LIST_KEY = "db_inApp_list";
    private static final String SUB_LIST_KEY = "db_sub_list";
    private static final String SPLIT_LINE = "V11B";
    private static SharedPreferences mSharedPreferences;

    public static void initContext(Context mContext){
        mSharedPreferences = mContext.getSharedPreferences("vip_data", Context.MODE_PRIVATE);
    }


    private static String getData(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }


    /**
     * 获取单次消耗类型列表
     */
    public static List<String> getInAppList() {
        // An unset key returns the empty default, which str2List turns into an empty list.
        String data = getData(INAPP_LIST_KEY, "");
        return str2List(data);
    }

    /**
     * 获取订阅商品列表
     */
    public static List<String> getSubList() {
        String data = getData(SUB_LIST_KEY, "");
        return str2List(data);
    }

    /**
     * For example, [a, b, c] becomes a, separator, b, separator, c with no trailing separator, and
     * a null or empty list becomes the empty string.
     */
    private static synchronized String list2Str(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer data = new StringBuffer();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            data.append(list.get(i));
            if (i != size - 1) {
                data.append(SPLIT_LINE);
            }
        }
        return data.toString();
    }

    private static synchronized List<String> str2List(String data) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        if (data.contains(SPLIT_LINE)) {
            // split reads the separator as a regular expression, but it holds only letters and
            // digits, so it splits on the literal text. An id that itself contained that text
            // would come back as several ids.
            String[] datas = data.split(SPLIT_LINE);
            if (datas != null) {
                for (String str : datas){
                    list.add(str);
                }
            }
        }else {
            // A string with no separator is a single id, so a one-element list survives the round
            // trip.
            list.add(data);
        }
        return list;
    }

    /**
     * 更新单次消耗类型列表
     * @param idsInApp
     */
    public static void updateInAppList(List<String> idsInApp) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(INAPP_LIST_KEY, list2Str(idsInApp));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getInAppList already sees the new list.
        edit.apply();
    }

    /**
     * 更新订阅列表
     * @param subIds
     */
    public static void updateSubList(List<String> subIds) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(SUB_LIST_KEY, list2Str(subIds));
        edit.apply();
    }
}
