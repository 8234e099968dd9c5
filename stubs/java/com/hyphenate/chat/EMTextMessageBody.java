package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's text message body: getMessage() (and toString()) is the text.
 */
public class EMTextMessageBody {
    private final String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
