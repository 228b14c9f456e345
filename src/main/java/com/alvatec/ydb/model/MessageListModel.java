/*
 * Groups messages under one list entry: a title, the message type strings the entry covers, the
 * newest MessageModel, an unread count and an icon id. The constructor sets all five fields at
 * once, and each setter replaces one. Because it is Serializable, an instance can be written out
 * whole only if its held MessageModel is serializable or null.
 */
package com.alvatec.ydb.model;

import java.io.Serializable;

/**
 *  消息列对象
 */

public class MessageListModel implements Serializable{

    private String title;  //消息列表显示的标题
    private String[] msgType; //该类消息的类型
    private MessageModel latestMessage; //该类消息的最新一条
    private long unreadCount;  //某个类型的、未读消息数目
    private int iconId;

    /**
     * The count arrives as an int and widens to the long field, while setUnreadCount takes a long;
     * the type array is kept by reference, so later edits by the caller show here.
     */
    public MessageListModel(String title, String[] msgType, MessageModel latestMessage, int unreadCount, int iconId) {
        this.title = title;
        this.msgType = msgType;
        this.latestMessage = latestMessage;
        this.unreadCount = unreadCount;
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getMsgType() {
        return msgType;
    }

    public void setMsgType(String[] msgType) {
        this.msgType = msgType;
    }

    public MessageModel getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageModel latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
