package com.garretia.teo.baby.repository.model;

/**
 * A member of a chat room, stored under chatMembers/{room}/{userId}.
 */
public class ChatMember {
    private String userId;                          //user id (uuid kept in the user meta)
    private String userName;                        //user name

    /**
     * Firebase needs this empty constructor to build the object when it reads data.
     */
    public ChatMember() {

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
}
