package com.garretia.teo.baby.widget;

/**
 * One row of the chat room list: the room key, its name, a message line and an image resource.
 */
public class ChatList {
    private String id;                              //chat room key
    private String name;
    private String message;
    private int image;                              //drawable resource id

    public ChatList(String id, String name, String message, int image) {
        this.id = id;
        this.name = name;
        this.message = message;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getImage() {
        return image;
    }
}
