/*
 * Holds a flow total and its cost as strings; with no setters, only deserialization fills them.
 */
package com.alvatec.ydb.model;

/**
 * 燃气、水、蒸汽表格中的流量数据
 */
public class FlowDataModel {

    private String total;// 流量合计
    private String price;// 费用

    public String getTotal() {
        return total;
    }

    public String getPrice() {
        return price;
    }
}
