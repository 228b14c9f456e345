/*
 * Read-only wrapper for a list reply, holding its status text and its items; it has no setters.
 */
package com.alvatec.ydb.volley;

import java.util.List;

/**
 * 服务器返回的列表：{"status":"1","data":[...]}
 */
public class ResponseList<T> {
    private String status;
    private List<T> data;

    public String getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }
}
