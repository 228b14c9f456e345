/*
 * Holds four series of chart points, one list per field, each point a time string paired with a
 * value string. The getters return the stored list reference, or null if never set, and no parsing
 * or ordering is done here.
 */
package com.alvatec.ydb.model;

import java.util.List;

public class CostChartModel {

    private List<ChartModel> power;
    private List<ChartModel> water;
    private List<ChartModel> gas;
    private List<ChartModel> steam;

    public List<ChartModel> getPower() {
        return power;
    }

    public void setPower(List<ChartModel> power) {
        this.power = power;
    }

    public List<ChartModel> getWater() {
        return water;
    }

    public void setWater(List<ChartModel> water) {
        this.water = water;
    }

    public List<ChartModel> getGas() {
        return gas;
    }

    public void setGas(List<ChartModel> gas) {
        this.gas = gas;
    }

    public List<ChartModel> getSteam() {
        return steam;
    }

    public void setSteam(List<ChartModel> steam) {
        this.steam = steam;
    }

    /**
     * Declared as a non-static inner class, so creating a ChartModel in Java code requires an
     * enclosing CostChartModel instance.
     */
    public class ChartModel {

        private String time;
        private String value;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
