/*
 * Describes one chat room stored in the Firebase Realtime Database: a name, a type name, enabled
 * and private flags, a member limit and start and end stamps. A new room defaults to enabled, not
 * private, type NORMAL and limit 0.
 */
package com.garretia.teo.baby.repository.model;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;
import com.garretia.teo.baby.repository.type.ChatRoomType;

import java.util.Map;

/**
 * With this annotation the Firebase mapper skips stored keys that have no matching property
 * instead of warning about them.
 */
@IgnoreExtraProperties
public class ChatRoom {
    private String chatName;                        //chat room name
    private String chatType = ChatRoomType.NORMAL.toString();                    //채팅방 종류
    private boolean enable = true;                         //채팅방 활성여부
    private boolean privateTalk = false;                       //비밀 채팅방 체크
    private int limit = 0;                            //채팅방 인원 제한
    /**
     * ServerValue.TIMESTAMP is a placeholder map that the database replaces with the server's time
     * in milliseconds on write; both stamps start with it, so a room saved unchanged gets equal
     * start and end times.
     */
    private Map<String, String> startAt = ServerValue.TIMESTAMP;        //채팅방 생성시간
    private Map<String, String> endAt = ServerValue.TIMESTAMP;          //채팅방 종료시간

    public ChatRoom() {

    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isPrivateTalk() {
        return privateTalk;
    }

    public void setPrivateTalk(boolean privateTalk) {
        this.privateTalk = privateTalk;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Map<String, String> getStartAt() {
        return startAt;
    }

    public void setStartAt(Map<String, String> startAt) {
        this.startAt = startAt;
    }

    public Map<String, String> getEndAt() {
        return endAt;
    }

    public void setEndAt(Map<String, String> endAt) {
        this.endAt = endAt;
    }
}
