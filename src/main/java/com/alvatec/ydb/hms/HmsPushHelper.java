/*
 * Keeps one PushClient and the application Context in static fields. init creates them, connect
 * and the Push methods use the client, and release disconnects it and clears the reference. A call
 * made before init or after release finds no client and reports PushClient.ERROR_NOT_CONNECTED
 * instead of throwing. getToken also requires isConnected, so connect must have succeeded first.
 * Every result goes to the HmsPush log.
 */
package com.alvatec.ydb.hms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alvatec.ydb.hms.common.LogUtils2;
import com.alvatec.ydb.hms.common.callback.IntCallback;
import com.alvatec.ydb.hms.push.handler.PushTokenCallback;
import com.alvatec.ydb.util.PreferenceUtils;
import com.huawei.hms.support.api.push.PushClient;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * 华为推送帮助类: 连接华为移动服务, 获取token, 开关推送. <br/>
 * 只在华为设备上使用, 其他设备调用时不做任何事.
 */
public final class HmsPushHelper {

    /**
     * The Application passed to init; getToken uses it to write preferences without holding an
     * Activity.
     */
    private static Context appContext;
    private static PushClient client;

    private HmsPushHelper() {
    }

    /** 初始化, 在Application.onCreate中调用. */
    public static void init(Application application) {
        appContext = application;
        client = new PushClient(application);
    }

    /** 释放连接, 在Application.onTerminate中调用. */
    public static void release() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    /** 连接华为移动服务, 结果码(0为成功)通过callback返回. */
    public static void connect(Activity activity, IntCallback callback) {
        // The result is logged before the callback runs, so it appears even when callback is null.
        int rst = client == null ? PushClient.ERROR_NOT_CONNECTED : client.connect(activity);
        LogUtils2.log("connect result: " + rst);
        if (callback != null) {
            callback.accept(rst);
        }
    }

    /** 推送相关操作. */
    public static final class Push {

        private Push() {
        }

        /** 获取token, 成功时保存到配置"deviceToken"中(登录时上传). */
        public static void getToken(PushTokenCallback callback) {
            if (client == null || !client.isConnected()) {
                LogUtils2.log("getToken: not connected");
                if (callback != null) {
                    callback.onResult(PushClient.ERROR_NOT_CONNECTED, null);
                }
                return;
            }
            TokenResult tokenResult = client.getToken();
            // Saved before the callback runs, so the callback can already read deviceToken from
            // preferences.
            PreferenceUtils.saveString(appContext, "deviceToken", tokenResult.getToken());
            LogUtils2.log("getToken: " + tokenResult.getToken());
            if (callback != null) {
                callback.onResult(PushClient.SUCCESS, tokenResult);
            }
        }

        /** 打开或关闭推送. */
        public static void setPushEnabled(boolean enabled) {
            // The result code is only logged; callers get no indication whether enabling or
            // disabling worked.
            int rst = client == null ? PushClient.ERROR_NOT_CONNECTED : client.enableReceiveMsg(enabled);
            LogUtils2.log("setPushEnabled " + enabled + " result: " + rst);
        }
    }
}
