/*
 * Each constant carries a fixed int read back by getValue: 60, 62 and 63, with 61 skipped.
 */
package com.alvatec.ydb.model;

/**
 * 蒸汽table中，折线图的数据类型
 */
public enum SteamType {

    ACCUMULATED(60), TEMP(62), PRESSURE(63);

    private int value;

    SteamType(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

}
