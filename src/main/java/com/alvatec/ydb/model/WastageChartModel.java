/*
 * Two point lists, today and yesterday, each point a time and a value as strings; either list
 * stays null when the data lacks it.
 */
package com.alvatec.ydb.model;

import java.util.List;

/**
 * 首页图表：今日、昨日两条曲线
 */
public class WastageChartModel {

    private List<ChartModel> today;
    private List<ChartModel> yesterday;

    public List<ChartModel> getToday() {
        return today;
    }

    public List<ChartModel> getYesterday() {
        return yesterday;
    }

    /**
     * A non-static inner class, so creating one outside deserialization needs an enclosing
     * WastageChartModel.
     */
    public class ChartModel {

        private String time;
        private String value;

        public String getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }
    }
}
