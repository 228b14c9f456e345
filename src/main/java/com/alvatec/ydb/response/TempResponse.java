/*
 * Temperature line points, usable as the gas, steam or water chart payload.
 */
package com.alvatec.ydb.response;

import com.alvatec.ydb.model.TempModel;

import java.util.List;

/**
 * 燃气、水、蒸汽折线图数据：温度
 */
public class TempResponse implements IGas, ISteam, IWater {

    private List<TempModel> values;

    public List<TempModel> getValues() {
        return values;
    }
}
