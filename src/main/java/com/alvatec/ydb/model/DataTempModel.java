package com.alvatec.ydb.model;

/**
 * One temperature reading: a time string paired with a temperature string, stored unparsed and
 * null until set.
 */
public class DataTempModel {

    private String getTime;
    private String temp;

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
