/*
 * Pairs one OtherDataModel with one FlowDataModel; both start null, and the getters hand back the
 * very objects the setters received, so later changes to them show through. GasTableModel and
 * WaterTableModel share this shape.
 */
package com.alvatec.ydb.model;

/**
 * 蒸汽 用气
 */
public class SteamTableModel {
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
