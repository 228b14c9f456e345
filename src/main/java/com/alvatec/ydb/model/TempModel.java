/*
 * Pairs a temperature value with its time, both strings kept and returned unchanged; it mirrors
 * PressureModel field for field.
 */
package com.alvatec.ydb.model;

/**
 * 线型图基础model
 */
public class TempModel {

    /**  数据的温度  */
    private String temp;
    /**  获取数据的时间  */
    private String getTime;

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }
}
