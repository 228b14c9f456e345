/*
 * Four constants numbered 1 to 4 in declaration order, each number returned by getValue.
 */
package com.alvatec.ydb.model;

/**
 * 监控报表类型
 */
public enum MonitorType {

    ELECTRIC(1), WATER(2), STEAM(3), GAS(4);

    private int value;

    MonitorType(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

}
