package com.alvatec.ydb.volley;

/**
 * 请求成功回调
 *
 * @param <T> 解析后的数据类型
 */
public interface VolleyCallBack<T> {

    /**
     * @param data   解析后的数据
     * @param status 服务器返回的状态
     * @param raw    服务器返回的json字符串
     */
    void onSuccess(T data, String status, String raw);
}
