/*
 * Accumulated-flow line points, serving as the gas, steam and water chart payload; a holder of an
 * IWater casts to reach getValues.
 */
package com.alvatec.ydb.response;

import com.alvatec.ydb.model.AccumulatedModel;

import java.util.List;

/**
 * 燃气、水、蒸汽折线图数据：累计流量
 */
public class AccumulatedResponse implements IGas, ISteam, IWater {

    private List<AccumulatedModel> values;

    public List<AccumulatedModel> getValues() {
        return values;
    }
}
