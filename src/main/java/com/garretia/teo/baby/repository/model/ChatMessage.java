package com.garretia.teo.baby.repository.model;

import java.util.Map;

/**
 * One message, stored under messages/{room}/{pushKey} with the keys message, userId, userName
 * and sendAt.
 */
public class ChatMessage {
    private String message;                         //message text
    private String userId;                          //sender id
    private String userName;                        //sender name
    /**
     * Set to ServerValue.TIMESTAMP, which the server replaces with its own time on write.
     */
    private Map<String, String> sendAt;             //send time

    /**
     * Firebase needs this empty constructor to build the object when it reads data.
     */
    public ChatMessage() {

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Map<String, String> getSendAt() {
        return sendAt;
    }

    public void setSendAt(Map<String, String> sendAt) {
        this.sendAt = sendAt;
    }
}
