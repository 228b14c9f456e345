/*
 * An empty class with no fields or methods; it declares only the type.
 */
package com.alvatec.ydb.model;

public class WaterChartModel {
}
