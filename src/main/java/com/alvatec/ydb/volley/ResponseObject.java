/*
 * Read-only wrapper for a single-object reply, holding its status text and its data.
 */
package com.alvatec.ydb.volley;

/**
 * 服务器返回的单个对象：{"status":"1","data":{...}}
 */
public class ResponseObject<T> {
    private String status;
    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
