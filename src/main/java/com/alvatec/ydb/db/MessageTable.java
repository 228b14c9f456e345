/*
 * Row of the t_message table: one message saved on the device for a given login, with its read and
 * deleted state kept as 0/1 integers rather than booleans.
 */
package com.alvatec.ydb.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地保存的消息
 */
@Table(name = "t_message")
public class MessageTable {

    /**
     * Local primary key in column _id, separate from msgId.
     */
    @Id(column = "_id")
    private int id;
    private String msgId;
    private String msgTitle;
    private String msgContent;
    private String msgType;
    /**
     * Being text, these values compare as strings, so "999" sorts after "1000" unless parsed to
     * numbers first.
     */
    private String msgTime;   //发送时间（毫秒数）
    private String username;  //接收消息的登录名
    private int isRead;       //0 未读，1 已读
    private int isDeleted;    //0 正常，1 已删除
    private transient boolean checked;  //编辑模式下是否选中，不保存

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Only a setter exists for isDeleted; the value is written to the column and nothing in this
     * class reads it back.
     */
    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
