/*
 * Holds text only, timed by the local clock; the SDK also has image and voice bodies.
 */
package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's message: text messages only (sender, receiver, time, text body).
 */
public class EMMessage {
    private final String from;
    private final String to;
    private final long msgTime;
    private final EMTextMessageBody body;

    EMMessage(String from, String to, String content) {
        this.from = from;
        this.to = to;
        this.msgTime = System.currentTimeMillis();
        this.body = new EMTextMessageBody(content);
    }

    //当前用户发给to的文字消息
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, content);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }
}
