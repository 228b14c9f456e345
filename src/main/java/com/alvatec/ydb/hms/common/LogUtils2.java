/*
 * Writes push messages to Logcat at info level under one fixed tag, so they can be filtered
 * together.
 */
package com.alvatec.ydb.hms.common;

import android.util.Log;

/**
 * 华为推送日志. <br/>
 *
 */
public final class LogUtils2 {

    private static final String TAG = "HmsPush";

    private LogUtils2() {
    }

    /** 输出日志. */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
