/*
 * Holds one user's profile values, all given to the constructor, plus list-display values (message
 * text, seen and direction flags, time, distance, number1 to number3) that only setters fill in
 * afterwards. Gson maps fields by their names, so renaming a field changes the keys Gson writes
 * and reads. Getters need not match those names: getUser_birthday reads birthday and getlatitude
 * reads lat. The static onlineSeconds turns an online string into a long that can be sorted.
 */
package com.bravevik.free.travel.chat.singles.models;

import android.app.Activity;

import java.util.List;

/**
 * One user as the backend describes it, plus the list-only values (last message, distance in km,
 * the three percentages). Me.saveMe stores it with Gson, so the Activity is transient.
 */
public class People {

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
    private String lat;
    private String search;
    private String startDate;
    private String endDate;
    private String startDateSearch;
    private String endDateSearch;
    /**
     * The constructor keeps the given list itself and getBlock hands out that same list, so a
     * change made through either is seen by every holder of it.
     */
    private List<String> block;
    private String online;
    /**
     * Null when no value was given; unboxing a null Boolean into a boolean throws
     * NullPointerException, so check it before using it as a condition.
     */
    private Boolean gender;
    private String payableAndroid;
    private int paytimeAndroid;
    /**
     * Gson skips transient fields, so a People built from JSON has a null context.
     */
    private transient Activity context;

    /**
     * No field from here on is set by the constructor: objects stay null and ints stay 0 until
     * their setters run, so a new People has no message and a distance of 0.
     */
    private String url;
    private String language;
    private String message;
    private Boolean messageSeen;
    private Boolean messageIsForMe;
    private String time;
    private int distance;
    private int number1;
    private int number2;
    private int number3;

    /**
     * Takes every value by position. There are 28 parameters, most of them Strings, so swapping
     * two neighbours still compiles and callers must keep this exact order.
     */
    public People(String _id, String about, String first_name, String picture, String picture1, String picture2, String picture3, String picture4, String email, String birthday, String education, String work, String hobbies, String location, String androidID, String iosID, String lat, String search, String startDate, String endDate, String startDateSearch, String endDateSearch, List<String> block, String online, Boolean gender, String payableAndroid, int paytimeAndroid, Activity context) {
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
        this.lat = lat;
        this.search = search;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startDateSearch = startDateSearch;
        this.endDateSearch = endDateSearch;
        this.block = block;
        this.online = online;
        this.gender = gender;
        this.payableAndroid = payableAndroid;
        this.paytimeAndroid = paytimeAndroid;
        this.context = context;
    }

    public String get_id() {
        return _id;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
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

    /**
     * Reads the birthday field; the getter's name differs from the field name, which is the one
     * Gson uses.
     */
    public String getUser_birthday() {
        return birthday;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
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

    /**
     * Returns the lat string as received, not a parsed number.
     */
    public String getlatitude() {
        return lat;
    }

    public List<String> getBlock() {
        return block;
    }

    public String getOnline() {
        return online;
    }

    /**
     * An online value (Unix seconds) as a number to sort by. A missing or non-numeric value counts
     * as the oldest, so it sorts last.
     */
    public static long onlineSeconds(String online) {
        // Allowing at most 18 digits keeps parseLong inside long range, since 19 digits can exceed
        // Long.MAX_VALUE, so it never throws here. "12345" gives 12345 and "-5" gives -5, while
        // "12.5" or a 19-digit string gives Long.MIN_VALUE.
        return online.matches("-?\\d{1,18}") ? Long.parseLong(online) : Long.MIN_VALUE;
    }

    public Boolean getGender() {
        return gender;
    }

    public String getPayableAndroid() {
        return payableAndroid;
    }

    public int getPaytimeAndroid() {
        return paytimeAndroid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getMessageSeen() {
        return messageSeen;
    }

    public void setMessageSeen(Boolean messageSeen) {
        this.messageSeen = messageSeen;
    }

    public Boolean getMessageIsForMe() {
        return messageIsForMe;
    }

    public void setMessageIsForMe(Boolean messageIsForMe) {
        this.messageIsForMe = messageIsForMe;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getNumber1() {
        return number1;
    }

    public void setNumber1(int number1) {
        this.number1 = number1;
    }

    public int getNumber2() {
        return number2;
    }

    public void setNumber2(int number2) {
        this.number2 = number2;
    }

    public int getNumber3() {
        return number3;
    }

    public void setNumber3(int number3) {
        this.number3 = number3;
    }
}
