package com.alvatec.ydb.model;

/**
 * One pressure reading: the time string from getGetTime paired with the pressure string, both kept
 * unparsed and null until set.
 */
public class DataPresModel {

    private String getTime;
    private String pressure;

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
