/*
 * Keeps conversations in memory, keyed by the other user's id; sendMessage only files the message,
 * where the SDK also sends it out, and deliver plays an incoming message to each listener on a new
 * thread.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate chat SDK's chat manager: conversations kept in memory.
 * deliver(from, text) is the host's entry: it feeds an incoming message as the network would.
 */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    //所有会话的未读数
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    //发送：放进与接收方的会话，不算未读
    public void sendMessage(EMMessage message) {
        conversation(message.getTo()).add(message, false);
    }

    //收到一条消息（宿主调用，相当于网络推送）：放进发送方的会话，未读加一，在工作线程通知监听者
    public void deliver(String from, String content) {
        EMMessage message = new EMMessage(from, EMClient.getInstance().getCurrentUser(), content);
        conversation(from).add(message, true);
        final List<EMMessage> messages = Collections.singletonList(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : listeners) {
                    listener.onMessageReceived(messages);
                }
            }
        }).start();
    }

    private synchronized EMConversation conversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    synchronized void clear() {
        conversations.clear();
    }
}
