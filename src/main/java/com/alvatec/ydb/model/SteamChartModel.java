package com.alvatec.ydb.model;

/**
 * 蒸汽table中，数据图需要的实体类
 */

public class SteamChartModel {
}
