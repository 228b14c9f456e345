/*
 * Each constant carries a fixed int read back by getValue: 70, 72 and 73, with 71 skipped.
 */
package com.alvatec.ydb.model;

/**
 * 燃气报表类型
 */
public enum GasType {
  ACCUMULATED(70), TEMP(72), PRESSURE(73);

    private int value;

    GasType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
