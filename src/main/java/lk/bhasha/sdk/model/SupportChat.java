/*
 * Serializable because AppHandler saves the chat history as a serialized list; the constructor
 * sets each field once and the getters only read them.
 */
package lk.bhasha.sdk.model;

import java.io.Serializable;

/**
 * One support chat message. user is 0 for the support team and 1 for the app user.
 */
public class SupportChat implements Serializable {
    private String message;
    private int user;
    /**
     * Epoch milliseconds, as createChatObject sets it from System.currentTimeMillis.
     */
    private long timeStamp;

    public SupportChat(String message, int user, long timeStamp) {
        this.message = message;
        this.user = user;
        this.timeStamp = timeStamp;
    }

    public String getMessage() {
        return message;
    }

    public int getUser() {
        return user;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
