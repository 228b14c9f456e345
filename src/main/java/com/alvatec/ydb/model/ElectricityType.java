/*
 * Two constants, PRICE and TPE, named after the Price and Tpe fields of the electricity models.
 */
package com.alvatec.ydb.model;

/**
 * 电力日报、月报表格type
 */
public enum  ElectricityType {

    PRICE, TPE

}
