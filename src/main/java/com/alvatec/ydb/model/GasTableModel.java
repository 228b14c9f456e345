/*
 * Pairs one OtherDataModel with one FlowDataModel; both start null, and the getters hand back the
 * very objects the setters received, so later changes to them show through. SteamTableModel and
 * WaterTableModel share this shape.
 */
package com.alvatec.ydb.model;

/**
 * 燃气数据表格
 */
public class GasTableModel {
    private OtherDataModel otherData;
    private FlowDataModel flowData;


    public OtherDataModel getOtherData() {
        return otherData;
    }

    public void setOtherData(OtherDataModel otherData) {
        this.otherData = otherData;
    }

    public FlowDataModel getFlowData() {
        return flowData;
    }

    public void setFlowData(FlowDataModel flowData) {
        this.flowData = flowData;
    }
}
