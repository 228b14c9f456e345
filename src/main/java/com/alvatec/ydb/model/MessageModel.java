/*
 * A message as sent by the server, with every value kept as a string. It is Serializable, so it
 * can travel in an Intent extra or Bundle. The no-argument constructor serves deserialization, and
 * the full one builds a message in code.
 */
package com.alvatec.ydb.model;

import java.io.Serializable;

/**
 * 服务器推送的消息（系统通知、告警）
 */
public class MessageModel implements Serializable {

    private String id;
    private String title;
    private String content;
    private String targetId;   //接收消息的登录名
    private String createTime;
    private String sendTime;   //发送时间（毫秒数）
    /**
     * Compare with MsgType.getValue(), not the enum name: a type sent as "valarm" matches VALARM
     * only through its value.
     */
    private String msgType;    //见MsgType

    public MessageModel() {
    }

    public MessageModel(String id, String title, String content, String targetId, String createTime,
                        String sendTime, String msgType) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.targetId = targetId;
        this.createTime = createTime;
        this.sendTime = sendTime;
        this.msgType = msgType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getMsgType() {
        return msgType;
    }
}
