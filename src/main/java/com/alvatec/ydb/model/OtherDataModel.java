/*
 * Holds one row of summary figures as text, shared by the gas, water and steam table models
 * through their otherData field. Values fall into a c group and a p group, each with a maximum,
 * the time of that maximum and an average, plus a time for each group's minimum. There is no
 * logic: fields stay null until set and are returned as given.
 */
package com.alvatec.ydb.model;

/**
 * 燃气、水、蒸汽表格中的：日数据、月数据
 *
 */
public class OtherDataModel {
    private String date;// 日期
    /**
     * Each max value has a companion time field, cmax with cmaxTime and pmax with pmaxTime, set by
     * separate calls, so nothing keeps a pair in step.
     */
    private String cmax;// 当前最大
    private String cmaxTime;
    private String cavg;// 当前平均
    private String pmax;
    private String pmaxTime;
    private String pavg;
    /**
     * Only the times of the minima are held; no field stores a minimum value itself.
     */
    private String cminTime;
    private String pminTime;
    private String name;// 名称

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCminTime() {
        return cminTime;
    }

    public void setCminTime(String cminTime) {
        this.cminTime = cminTime;
    }


    public String getPmaxTime() {
        return pmaxTime;
    }

    public void setPmaxTime(String pmaxTime) {
        this.pmaxTime = pmaxTime;
    }

    public String getPminTime() {
        return pminTime;
    }

    public void setPminTime(String pminTime) {
        this.pminTime = pminTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCmaxTime() {
        return cmaxTime;
    }

    public void setCmaxTime(String cmaxTime) {
        this.cmaxTime = cmaxTime;
    }

    public String getCavg() {
        return cavg;
    }

    public void setCavg(String cavg) {
        this.cavg = cavg;
    }

    public String getPavg() {
        return pavg;
    }

    public void setPavg(String pavg) {
        this.pavg = pavg;
    }

    public String getPmax() {
        return pmax;
    }

    public void setPmax(String pmax) {
        this.pmax = pmax;
    }

    public String getCmax() {
        return cmax;
    }

    public void setCmax(String cmax) {
        this.cmax = cmax;
    }
}
