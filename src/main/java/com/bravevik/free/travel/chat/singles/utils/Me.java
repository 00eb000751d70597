/*
 * Keeps the signed-in user's data on the device through SharedPreferences, each value in its own
 * private preferences file under one fixed key. Plain values (id, token, url, socket, the two
 * coordinates and two flags) are written and read directly, while Settings and the People profile
 * are stored as Gson JSON strings. Saves use apply(), so the disk write happens in the background
 * while later loads see the new value at once. saveId, saveSocket and saveMe write fields set by a
 * constructor, setSocket or loadMe, so those must run first; logOut clears only the id and token.
 */
package com.bravevik.free.travel.chat.singles.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.models.Settings;

public class Me {
    /** The backend's base URL, the one setting all calls use; -Dbackend.url points it elsewhere. */
    public static String BASE_URL = System.getProperty("backend.url", "http://127.0.0.1:3000/");

    /**
     * Written by saveId; only the String constructor sets it.
     */
    private String id;
    /**
     * Profile written by saveMe; set by the People constructor and replaced by each loadMe.
     */
    private People people;
    private Context context;
    /**
     * Written by saveSocket, so setSocket has to run before it.
     */
    private String socket;

    public void setSocket(String socket) {
        this.socket = socket;
    }

    public Me(People people, Context context) {
        this.people = people;
        this.context = context;
    }

    public Me(String id, Context context) {
        this.id = id;
        this.context = context;
    }

    /**
     * Leaves id, people and socket null, which is enough for the load methods and for the saves
     * that take their value as an argument.
     */
    public Me(Context context) {
        this.context = context;
    }

    /**
     * Writes the id given to the String constructor; with another constructor id is null, and
     * putting a null string removes the key, so loadId then returns the empty string.
     */
    public void saveId() {
        SharedPreferences mPrefs = context.getSharedPreferences("id", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("Id", id);
        mEditor.apply();

    }

    /**
     * Returns the empty string when no id is stored, for example after logOut.
     */
    public String loadId() {
        SharedPreferences mPrefs = context.getSharedPreferences("id", Context.MODE_PRIVATE);
        return mPrefs.getString("Id", "");
    }

    public void saveToken(String token) {
        SharedPreferences mPrefs = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("Token", token);
        mEditor.apply();

    }

    public String loadToken() {
        SharedPreferences mPrefs = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        return mPrefs.getString("Token", "");
    }

    public void saveUrl(String url) {
        SharedPreferences mPrefs = context.getSharedPreferences("url", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("Url", url);
        mEditor.apply();

    }

    public String loadUrl() {
        SharedPreferences mPrefs = context.getSharedPreferences("url", Context.MODE_PRIVATE);
        return mPrefs.getString("Url", "");
    }


    public void saveSocket() {
        SharedPreferences mPrefs = context.getSharedPreferences("socket", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("Socket", socket);
        mEditor.apply();

    }

    public String loadSocket() {
        SharedPreferences mPrefs = context.getSharedPreferences("socket", Context.MODE_PRIVATE);
        return mPrefs.getString("Socket", "");
    }


    /**
     * putFloat takes a primitive float, so a null argument throws NullPointerException on
     * unboxing.
     */
    public void saveLongtitude(Float longtitude) {
        SharedPreferences mPrefs = context.getSharedPreferences("longtitude", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putFloat("long", longtitude);
        mEditor.apply();
    }

    /**
     * Returns 0 when nothing is stored, so a stored coordinate of 0 looks the same as a missing
     * one.
     */
    public Float loadLongtitude() {
        SharedPreferences mPrefs = context.getSharedPreferences("longtitude", Context.MODE_PRIVATE);
        return mPrefs.getFloat("long", 0);
    }

    public void saveLatitude(Float latitude) {
        SharedPreferences mPrefs = context.getSharedPreferences("latitude", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putFloat("lat", latitude);
        mEditor.apply();
    }

    public Float loadLatitude() {
        SharedPreferences mPrefs = context.getSharedPreferences("latitude", Context.MODE_PRIVATE);
        return mPrefs.getFloat("lat", 0);
    }


    public void saveSettings(Settings settings) {
        SharedPreferences mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        mEditor.putString("Settings", json);
        mEditor.apply();
    }

    /**
     * With nothing saved the key yields the empty string, which Gson turns into null, so callers
     * get null rather than a default Settings.
     */
    public Settings loadSettings() {
        SharedPreferences mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("Settings", "");
        return gson.fromJson(json, Settings.class);
    }

    public void saveMe() {
        SharedPreferences mPrefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(people);
        mEditor.putString("MyObject", json);
        mEditor.apply();

    }

    /**
     * Also replaces the people field, so a later saveMe writes this loaded profile back; returns
     * null when no profile has been saved.
     */
    public People loadMe() {
        SharedPreferences mPrefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("MyObject", "");
        people = gson.fromJson(json, People.class);
        return people;
    }

    /**
     * Defaults to false until setCalledP stores a value; the P and C flags each live in their own
     * preferences file.
     */
    public boolean loadCalledP() {
        SharedPreferences mPrefs = context.getSharedPreferences("P", Context.MODE_PRIVATE);
        return mPrefs.getBoolean("P", false);
    }

    public void setCalledP(boolean calledP) {
        SharedPreferences mPrefs = context.getSharedPreferences("P", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean("P", calledP);
        mEditor.apply();
    }

    public boolean loadCalledC() {
        SharedPreferences mPrefs = context.getSharedPreferences("C", Context.MODE_PRIVATE);
        return mPrefs.getBoolean("C", false);
    }

    public void setCalledC(boolean calledC) {
        SharedPreferences mPrefs = context.getSharedPreferences("C", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean("C", calledC);
        mEditor.apply();
    }

    /**
     * Putting null removes the Id and Token keys, so loadId and loadToken return the empty string
     * afterwards; profile, settings, url, socket, coordinates and both flags stay stored.
     */
    public void logOut() {
        final SharedPreferences mPrefs = context.getSharedPreferences("id", Context.MODE_PRIVATE);
        final SharedPreferences.Editor mEditor = mPrefs.edit();
        final SharedPreferences mPrefs2 = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        final SharedPreferences.Editor mEditor2 = mPrefs2.edit();
        mEditor2.putString("Token", null);
        mEditor.putString("Id", null);
        mEditor2.apply();
        mEditor.apply();
    }

}
