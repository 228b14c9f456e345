/*
 * Stores and reads single string and boolean settings. Every method opens the same private
 * SharedPreferences file "app_info", so all keys share one namespace.
 */
package com.alvatec.ydb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存取配置信息
 *
 */
public class PreferenceUtils {

    public static void saveString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        SharedPreferences.Editor editor = context.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // defValue comes back when the key is absent.
        return sp.getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * Deletes the key and commits at once; later reads then return their defaults.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
}
