package com.bravevik.free.travel.chat.singles.models;

import android.app.Activity;

import java.util.List;

/**
 * One match of the match grid. The distance is set in whole km and read back as text.
 */
public class Matches {

    private String _id;
    private String about;
    private String first_name;
    private String picture;
    private String picture1;
    private String picture2;
    private String picture3;
    private String picture4;
    private String email;
    private String birthday;
    private String education;
    private String work;
    private String hobbies;
    private String location;
    private String androidID;
    private String iosID;
    private String search;
    private String startDate;
    private String endDate;
    private String startDateSearch;
    private String endDateSearch;
    private List<String> block;
    private String online;
    private Boolean gender;
    private transient Activity context;

    private String message;
    private Boolean messageSeen;
    private String time;
    private String distance;
    private int number1;
    private int number2;
    private int number3;

    public Matches(String _id, String about, String first_name, String picture, String picture1, String picture2, String picture3, String picture4, String email, String birthday, String education, String work, String hobbies, String location, String androidID, String iosID, String search, String startDate, String endDate, String startDateSearch, String endDateSearch, List<String> block, String online, Boolean gender, Activity context) {
        this._id = _id;
        this.about = about;
        this.first_name = first_name;
        this.picture = picture;
        this.picture1 = picture1;
        this.picture2 = picture2;
        this.picture3 = picture3;
        this.picture4 = picture4;
        this.email = email;
        this.birthday = birthday;
        this.education = education;
        this.work = work;
        this.hobbies = hobbies;
        this.location = location;
        this.androidID = androidID;
        this.iosID = iosID;
        this.search = search;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startDateSearch = startDateSearch;
        this.endDateSearch = endDateSearch;
        this.block = block;
        this.online = online;
        this.gender = gender;
        this.context = context;
    }

    public String get_id() {
        return _id;
    }

    public String getAbout() {
        return about;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getPicture() {
        return picture;
    }

    public String getPicture1() {
        return picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public String getPicture4() {
        return picture4;
    }

    public String getUser_birthday() {
        return birthday;
    }

    public String getEducation() {
        return education;
    }

    public String getWork() {
        return work;
    }

    public String getHobbies() {
        return hobbies;
    }

    public String getLocation() {
        return location;
    }

    public String getAndroidID() {
        return androidID;
    }

    public String getIosID() {
        return iosID;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public Boolean getGender() {
        return gender;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageSeen(Boolean messageSeen) {
        this.messageSeen = messageSeen;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = String.valueOf(distance);
    }

    public void setNumber1(int number1) {
        this.number1 = number1;
    }

    public void setNumber2(int number2) {
        this.number2 = number2;
    }

    public void setNumber3(int number3) {
        this.number3 = number3;
    }
}
