/*
 * Pressure line points, one class serving the gas, steam and water chart interfaces.
 */
package com.alvatec.ydb.response;

import com.alvatec.ydb.model.PressureModel;

import java.util.List;

/**
 * 燃气、水、蒸汽折线图数据：压力
 */
public class PressureResponse implements IGas, ISteam, IWater {

    private List<PressureModel> values;

    public List<PressureModel> getValues() {
        return values;
    }
}
