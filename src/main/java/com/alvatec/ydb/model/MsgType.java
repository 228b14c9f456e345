/*
 * Each constant carries the lowercase code used in message data; match data against getValue,
 * since valueOf expects constant names.
 */
package com.alvatec.ydb.model;

/**
 * 消息类型：系统通知及三类告警
 */
public enum MsgType {

    SYSTEM("system"), VALARM("valarm"), PALARM("palarm"), SALARM("salarm");

    private String value;

    MsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
