package com.alvatec.ydb.model;

/**
 * Three period choices, each carrying the lowercase string returned by getValue.
 */
public enum Cycle {
    DAY("day"),MONTH("month"),YEAR("year");

    private String value;

    Cycle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
