/*
 * Pairs one OtherDataModel with one FlowDataModel; both start null, and the getters hand back the
 * very objects the setters received, so later changes to them show through. GasTableModel and
 * SteamTableModel share this shape.
 */
package com.alvatec.ydb.model;

/**
 * 供水表格中的详细说明
 */
public class WaterTableModel {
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
