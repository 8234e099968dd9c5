/*
 * Holds one chat line built inside the app: sender name, date text, message text and the flag that
 * picks its side.
 */
package com.norsator.phone.beans;

/**
 * 私信页的一条消息（不是接口回复）。messageType 为 true 是对方发来的。
 */
public class ChatMessageEntity {

    private String date;
    private String name;
    /**
     * A primitive boolean defaults to false, so an entity whose flag was never set counts as not
     * sent by the other party.
     */
    private boolean messageType;
    private String text;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getMessageType() {
        return messageType;
    }

    public void setMessageType(boolean messageType) {
        this.messageType = messageType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
