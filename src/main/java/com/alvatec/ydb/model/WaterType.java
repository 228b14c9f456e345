/*
 * Each constant carries a fixed int read back by getValue: 50, 52 and 53, with 51 skipped.
 */
package com.alvatec.ydb.model;

/**
 * 水报表类型
 */
public enum WaterType {

  ACCUMULATED(50), TEMP(52), PRESSURE(53);

    private int value;

    WaterType(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
