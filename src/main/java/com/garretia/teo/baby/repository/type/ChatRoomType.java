/*
 * One chat room kind, NORMAL, whose name ChatRoom uses by default.
 */
package com.garretia.teo.baby.repository.type;

public enum  ChatRoomType {
    NORMAL

}
