/*
 * One point of the accumulated-flow line, with the reading and its time kept as strings exactly as
 * received.
 */
package com.alvatec.ydb.model;

/**
 * 线型图基础model：累计流量
 */
public class AccumulatedModel {

    /**  累计流量  */
    private String accumulated;
    /**  获取数据的时间  */
    private String getTime;

    public String getGetTime() {
        return getTime;
    }

    public String getAccumulated() {
        return accumulated;
    }
}
