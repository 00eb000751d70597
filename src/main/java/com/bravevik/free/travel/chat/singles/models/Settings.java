/*
 * Holds a set of matching preferences as boxed values: two gender flags (men, women), three
 * interest flags, age and distance bounds, and a language string. Everything is set through the
 * constructor, and most fields can also be read or replaced through getters and setters.
 */
package com.bravevik.free.travel.chat.singles.models;

import java.io.Serializable;

/**
 * Serializable lets a Settings object go through Java serialization, for example as an Intent
 * extra; its Boolean, Long and String fields are all serializable themselves.
 */
public class Settings implements Serializable {

    private Boolean men;
    private Boolean women;
    private Boolean sex;
    private Boolean love;
    private Boolean friendship;
    private Long ageDown;
    private Long ageTop;
    private Long distanceDown;
    private Long distanceTop;
    private String language;


    public Long getAgeDown(){
        return ageDown;
    }

    public void setAgeDown(Long ageDown){
        this.ageDown = ageDown;
    }

    public String getLanguage(){
        return language;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public Long getAgeTop(){
        return ageTop;
    }

    public void setAgeTop(Long ageTop){
        this.ageTop = ageTop;
    }

    public Long getDistanceDown(){
        return distanceDown;
    }

    public void setDistanceDown(Long distanceDown){
        this.distanceDown = distanceDown;
    }

    public Long getDistanceTop(){
        return distanceTop;
    }

    public Boolean getWomen(){
        return women;
    }

    public void setWomen(Boolean women){
        this.women = women;
    }

    public Boolean getMen(){
        return men;
    }

    public void setMen(Boolean men){
        this.men = men;
    }

    public Boolean getSex(){
        return sex;
    }

    public void setSex(Boolean sex){
        this.sex = sex;
    }

    public Boolean getLove(){
        return love;
    }

    public void setLove(Boolean love){
        this.love = love;
    }

    public Boolean getFriendship(){
        return friendship;
    }

    public void setFriendship(Boolean friendship){
        this.friendship = friendship;
    }

    /**
     * Every argument is boxed and stored as given, so any field may be null; a caller that unboxes
     * a getter result such as getAgeDown() into a long then gets a NullPointerException.
     */
    public Settings(Boolean men, Boolean women,Boolean sex, Boolean love, Boolean friendship, Long ageDown, Long ageTop, Long distanceDown, Long distanceTop, String language) {

        this.men=men;
        this.women = women;
        this.sex = sex;
        this.love = love;
        this.friendship = friendship;
        this.ageDown = ageDown;
        this.ageTop = ageTop;
        this.distanceDown = distanceDown;
        this.distanceTop = distanceTop;
        this.language = language;
    }
}
