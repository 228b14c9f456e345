/*
 * Pairs a pressure value with its time, both strings returned as given; TempModel has the same
 * shape with temp in place of pressure.
 */
package com.alvatec.ydb.model;

/**
 * 线型图基础model
 */
public class PressureModel {
    /**  数据的压力  */
    private String pressure;
    /**  获取数据的时间  */
    private String getTime;

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }
}
