package com.alvatec.ydb.model;

/**
 * End Power的类型
 */
public enum WastageType {

   /**
    * These constants carry no numeric codes, unlike MonitorType.
    */
   POWER,WATER,GAS,STEAM

}
