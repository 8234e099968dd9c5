package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * Stand-in for the Hyphenate chat SDK's client: plain and in memory, no chat server.
 * A logged-in flag and the current user; login answers on a worker thread as the real client does.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    //登录，回调在工作线程
    public void login(final String user, final String pwd, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
                    callBack.onError(1, "user name or password is empty");
                    return;
                }
                currentUser = user;
                callBack.onSuccess();
            }
        }).start();
    }

    //退出登录，清掉会话
    public void logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }
}
