// Stands in for the chat SDK (com.hyphenate): the text of a text message.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    EMMessageBody copy() {
        return this;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
