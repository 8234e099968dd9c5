package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's result callback (used by EMClient.login).
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
