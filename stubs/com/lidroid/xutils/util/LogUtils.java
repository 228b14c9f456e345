// Stand-in for xUtils' LogUtils: static logging to android.util.Log under one tag, each level
// switched by its allow flag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    /**
     * This stub uses one fixed tag, while xUtils' LogUtils builds each tag from the calling class,
     * method and line.
     */
    private static final String TAG = "ydb";

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private LogUtils() {
    }

    public static void d(String content) {
        if (allowD) {
            Log.d(TAG, content);
        }
    }

    public static void e(String content) {
        if (allowE) {
            Log.e(TAG, content);
        }
    }

    public static void i(String content) {
        if (allowI) {
            Log.i(TAG, content);
        }
    }

    public static void w(String content) {
        if (allowW) {
            Log.w(TAG, content);
        }
    }
}
