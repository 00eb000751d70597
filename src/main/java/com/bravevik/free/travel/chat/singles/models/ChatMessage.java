package com.bravevik.free.travel.chat.singles.models;

/**
 * One line of a conversation: text, or a picture URL when the text is "". time is Unix seconds.
 */
public class ChatMessage {

    private boolean isme;
    private String message;
    private String picture;
    private int time;

    public ChatMessage(boolean isme, String message, String picture, int time) {
        this.isme = isme;
        this.message = message;
        this.picture = picture;
        this.time = time;
    }

    public boolean getIsme() {
        return isme;
    }

    public String getMessage() {
        return message;
    }

    public String getPicture() {
        return picture;
    }

    public int getTime() {
        return time;
    }
}
