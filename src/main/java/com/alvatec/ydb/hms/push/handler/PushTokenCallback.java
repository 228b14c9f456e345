package com.alvatec.ydb.hms.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/**
 * 获取token回调. <br/>
 *
 */
public interface PushTokenCallback {

    /** 返回结果码(0为成功)和token结果, 失败时tokenResult为null. */
    void onResult(int rst, TokenResult tokenResult);
}
