/*
 * Holds one chat message as plain data: its text, its id, the userid and recipientid strings, a
 * username and the isToMe flag, all set once by the constructor.
 */
package com.bravevik.free.travel.chat.singles.models;

public class Message {

    private String message;
    private String id;
    private String userid;
    private String recipientid;
    private String username;
    private boolean isToMe;
    public Message(String message,String id,String userid, String recipientid,String username,boolean isToMe){
        this.message = message;
        this.id = id;
        this.userid = userid;
        this.recipientid = recipientid;
        this.username = username;
        this.isToMe = isToMe;
    }
}
