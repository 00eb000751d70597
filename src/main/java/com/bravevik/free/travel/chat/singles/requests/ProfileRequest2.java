/*
 * Fetches one user's profile by id and, when the reply has a data object, builds a People from its
 * fields, passes it to Me and opens HomeActivity. Each public method makes its own Volley queue,
 * sends one authorized GET and stops the queue once that request finishes. Parsing is the same in
 * both. makeAfterEditRequest adds a "position" extra of "0" to the HomeActivity intent, and
 * makeRequest adds none. Unlike the silent handlers of ProfileRequest, a network error or an
 * exception during parsing or saving shows the R.string.error text in a long toast through
 * makeToast. A reply without data still produces no output.
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the Activity and requested id. Each method call sends a fresh request, so an instance can
 * be called more than once.
 */
public class ProfileRequest2 {
    /**
     * Appended as given to the _id query parameter; by string concatenation a null id becomes
     * "null" in the URL.
     */
    private String id;
    /**
     * Used for the queue, the Me objects, the error string lookup, the toast and starting
     * HomeActivity.
     */
    private Activity context;

    public ProfileRequest2(Activity context, String id){
        this.context = context;
        this.id = id;
    }

    /**
     * Queues the request and returns at once. The listener then builds People, makes the Me calls
     * and navigates, or shows the error toast.
     */
    public void makeRequest(){
        // A new queue per call; the finished listener stops it after this one request finishes, on
        // success, error or cancel alike.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        // Me.BASE_URL is a prefix, so it has to end with a slash for the path to join.
        String url = Me.BASE_URL + "api/user/me?_id="+id;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // With no data key the reply is dropped without a toast, so the user sees nothing
                // happen.
                if (response.has("data")){
                    try{
                        // A data value that is not an object throws, and the catch then shows the
                        // error toast.
                        JSONObject user = response.getJSONObject("data");
                        // Read without a has() guard, so a reply lacking _id throws and ends in
                        // the error toast. This local hides the field, so People gets the server's
                        // id.
                        String id = user.getString("_id");
                        // Optional fields from here on use a has() guard, so a missing key gives
                        // an empty string instead of an exception.
                        String about;
                        if (user.has("about")){
                            about = user.getString("about");
                        }else{
                            about = "";
                        }
                        String first_name;
                        if (user.has("first_name")){
                            first_name = user.getString("first_name");
                        }else{
                            first_name = "";
                        }
                        String pic1;
                        // picture … picture4 fill pic1 … pic5, so each local's number is one
                        // higher than its key's.
                        if (user.has("picture")){
                            pic1 = user.getString("picture");
                        }else{
                            pic1 = "";
                        }
                        String pic2;
                        if (user.has("picture1")){
                            pic2 = user.getString("picture1");
                        }else{
                            pic2 = "";
                        }
                        String pic3;
                        if (user.has("picture2")){
                            pic3 = user.getString("picture2");
                        }else{
                            pic3 = "";
                        }
                        String pic4;
                        if (user.has("picture3")){
                            pic4 = user.getString("picture3");
                        }else{
                            pic4 = "";
                        }
                        String pic5;
                        if (user.has("picture4")){
                            pic5 = user.getString("picture4");
                        }else{
                            pic5 = "";
                        }
                        String email;
                        if (user.has("email")) {
                            email = user.getString("email");
                        }else{
                            email = "";
                        }
                        String birthday;
                        if (user.has("birthday")){
                            birthday = user.getString("birthday");
                        }else{
                            birthday = "";
                        }
                        String from;
                        // startDate and endDate fill from and to, and startDateSearch and
                        // endDateSearch fill from2 and to2. All stay raw strings.
                        if (user.has("startDate")){
                            from = user.getString("startDate");
                        }else{
                            from = "";
                        }
                        String to;
                        if (user.has("endDate")){
                            to = user.getString("endDate");
                        }else{
                            to = "";
                        }
                        String from2;
                        if (user.has("startDateSearch")){
                            from2 = user.getString("startDateSearch");
                        }else{
                            from2 = "";
                        }
                        String to2;
                        if (user.has("endDateSearch")){
                            to2 = user.getString("endDateSearch");
                        }else{
                            to2 = "";
                        }
                        String location;
                        if (user.has("location")){
                            location = user.getString("location");
                        }else{
                            location = "";
                        }
                        String search;
                        if (user.has("search")){
                            search = user.getString("search");
                        }else{
                            search = "";
                        }
                        String gcmID;
                        if (user.has("androidID")){
                            // The androidID key fills gcmID.
                            gcmID = user.getString("androidID");
                        }else{
                            gcmID = "";
                        }
                        String iosID;
                        if (user.has("iosID")){
                            iosID = user.getString("iosID");
                        }else{
                            iosID = "";
                        }
                        String latitude;
                        // Only lat is read, as a string.
                        if (user.has("lat")){
                            latitude = user.getString("lat");
                        }else{
                            latitude = "";
                        }
                        String payable;
                        if (user.has("payableAndroid")){
                            payable = user.getString("payableAndroid");
                        }else{
                            payable = "";
                        }
                        // The only int field. A missing key gives 0, and a value getInt cannot
                        // convert throws, which ends in the error toast.
                        int paytime;
                        if (user.has("paytimeAndroid")){
                            paytime = user.getInt("paytimeAndroid");
                        }else{
                            paytime = 0;
                        }
                        String edu;
                        if (user.has("education")){
                            edu = user.getString("education");
                        }else{
                            edu = "";
                        }
                        String work;
                        if (user.has("work")){
                            work = user.getString("work");
                        }else{
                            work = "";
                        }
                        String hobbies;
                        if (user.has("hobbies")){
                            hobbies = user.getString("hobbies");
                        }else{
                            hobbies = "";
                        }
                        String online;
                        if (user.has("online")){
                            online = user.getString("online");
                        }else{
                            online = "";
                        }

                        String gender;
                        if (user.has("gender")){
                            gender = user.getString("gender");
                        }else{
                            gender = "";
                        }
                        // Only the exact string "male" gives true; case differences, other values
                        // and a missing key all give false.
                        Boolean bGender;
                        if (gender.equals("male")){
                            bGender = true;
                        }else{
                            bGender = false;
                        }
                        // This local url is the locationUrl value and hides the request URL above.
                        String url;
                        if (user.has("locationUrl")){
                            url = user.getString("locationUrl");
                        }else{
                            url = "";
                        }
                        // Empty when block is absent, so People never receives null here. Elements
                        // are copied in order with duplicates kept.
                        List<String> list = new ArrayList<>();
                        if (user.has("block")) {
                            JSONArray jsonArray = user.getJSONArray("block");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(jsonArray.getString(i));
                            }
                        }
                        // Arguments go by position in an order different from the reading order,
                        // for example edu, work and hobbies before location, so it has to match
                        // the People constructor exactly.
                        People people = new People(id, about, first_name, pic1, pic2, pic3, pic4, pic5, email, birthday, edu, work, hobbies, location, gcmID, iosID, latitude, search, from, to, from2, to2, list, online, bGender,payable, paytime, context);
                        // Logged only once People is built, so a reply that fails earlier is not
                        // logged.
                        Log.d("Response", response.toString());
                        // Only the location URL is set. Unlike ProfileRequest.makeRequest, no
                        // language value is read or set here.
                        people.setUrl(url);
                        // Me receives the People and both calls run before navigation. If either
                        // throws, HomeActivity is not opened and the error toast appears.
                        Me me = new Me(people,context);
                        me.saveUrl(url);
                        me.saveMe();
                        // The intent carries no extras.
                        Intent i = new Intent(context, HomeActivity.class);
                        context.startActivity(i);
                    }catch (Exception e){
                        // Catches every Exception, from JSON reads, People, Me or startActivity
                        // alike, prints it and shows the generic error text.
                        e.printStackTrace();
                        // The string is looked up before makeToast hands it to the UI thread.
                        makeToast(context.getString(R.string.error));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network and HTTP errors. Both paths show the same R.string.error text, so
                // the user cannot tell them apart.
                error.printStackTrace();
                makeToast(context.getString(R.string.error));
            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Me me = new Me(context);
                // The value is exactly what loadToken returns, with no prefix added here.
                params.put("Authorization",me.loadToken());
                return params;
            }
        };
        // Sends on the started queue; completion then stops it through the finished listener.
        queue.add(request);
    }

    /**
     * Same request, parsing, Me calls and error toasts as makeRequest; the only difference is the
     * position extra on the HomeActivity intent.
     */
    public void makeAfterEditRequest(){
        RequestQueue queue = Volley.newRequestQueue(context);
        // One queue for one request, stopped when that request finishes.
        queue.addRequestFinishedListener(finished -> queue.stop());
        String url = Me.BASE_URL + "api/user/me?_id="+id;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without data is ignored, with no toast.
                if (response.has("data")){
                    try{
                        JSONObject user = response.getJSONObject("data");
                        // A missing _id throws here and leads to the error toast. The local hides
                        // the field.
                        String id = user.getString("_id");
                        // Optional fields default to an empty string when absent.
                        String about;
                        if (user.has("about")){
                            about = user.getString("about");
                        }else{
                            about = "";
                        }
                        String first_name;
                        if (user.has("first_name")){
                            first_name = user.getString("first_name");
                        }else{
                            first_name = "";
                        }
                        // picture … picture4 fill pic1 … pic5, offset by one.
                        String pic1;
                        if (user.has("picture")){
                            pic1 = user.getString("picture");
                        }else{
                            pic1 = "";
                        }
                        String pic2;
                        if (user.has("picture1")){
                            pic2 = user.getString("picture1");
                        }else{
                            pic2 = "";
                        }
                        String pic3;
                        if (user.has("picture2")){
                            pic3 = user.getString("picture2");
                        }else{
                            pic3 = "";
                        }
                        String pic4;
                        if (user.has("picture3")){
                            pic4 = user.getString("picture3");
                        }else{
                            pic4 = "";
                        }
                        String pic5;
                        if (user.has("picture4")){
                            pic5 = user.getString("picture4");
                        }else{
                            pic5 = "";
                        }
                        String email;
                        if (user.has("email")) {
                            email = user.getString("email");
                        }else{
                            email = "";
                        }
                        String birthday;
                        if (user.has("birthday")){
                            birthday = user.getString("birthday");
                        }else{
                            birthday = "";
                        }
                        // The four date values are passed on as raw strings.
                        String from;
                        if (user.has("startDate")){
                            from = user.getString("startDate");
                        }else{
                            from = "";
                        }
                        String to;
                        if (user.has("endDate")){
                            to = user.getString("endDate");
                        }else{
                            to = "";
                        }
                        String from2;
                        if (user.has("startDateSearch")){
                            from2 = user.getString("startDateSearch");
                        }else{
                            from2 = "";
                        }
                        String to2;
                        if (user.has("endDateSearch")){
                            to2 = user.getString("endDateSearch");
                        }else{
                            to2 = "";
                        }
                        String location;
                        if (user.has("location")){
                            location = user.getString("location");
                        }else{
                            location = "";
                        }
                        String search;
                        if (user.has("search")){
                            search = user.getString("search");
                        }else{
                            search = "";
                        }
                        String gcmID;
                        // androidID fills gcmID.
                        if (user.has("androidID")){
                            gcmID = user.getString("androidID");
                        }else{
                            gcmID = "";
                        }
                        String iosID;
                        if (user.has("iosID")){
                            iosID = user.getString("iosID");
                        }else{
                            iosID = "";
                        }
                        String latitude;
                        if (user.has("lat")){
                            latitude = user.getString("lat");
                        }else{
                            latitude = "";
                        }
                        String payable;
                        if (user.has("payableAndroid")){
                            payable = user.getString("payableAndroid");
                        }else{
                            payable = "";
                        }
                        int paytime;
                        // Missing gives 0; a value that cannot be read as an int aborts the update
                        // with the error toast.
                        if (user.has("paytimeAndroid")){
                            paytime = user.getInt("paytimeAndroid");
                        }else{
                            paytime = 0;
                        }
                        String edu;
                        if (user.has("education")){
                            edu = user.getString("education");
                        }else{
                            edu = "";
                        }
                        String work;
                        if (user.has("work")){
                            work = user.getString("work");
                        }else{
                            work = "";
                        }
                        String hobbies;
                        if (user.has("hobbies")){
                            hobbies = user.getString("hobbies");
                        }else{
                            hobbies = "";
                        }
                        String online;
                        if (user.has("online")){
                            online = user.getString("online");
                        }else{
                            online = "";
                        }

                        String gender;
                        if (user.has("gender")){
                            gender = user.getString("gender");
                        }else{
                            gender = "";
                        }
                        Boolean bGender;
                        // Case-sensitive: only "male" maps to true.
                        if (gender.equals("male")){
                            bGender = true;
                        }else{
                            bGender = false;
                        }
                        // Shadows the request URL; here url is the locationUrl value.
                        String url;
                        if (user.has("locationUrl")){
                            url = user.getString("locationUrl");
                        }else{
                            url = "";
                        }
                        // Empty when absent; otherwise it copies each element in order.
                        List<String> list = new ArrayList<>();
                        if (user.has("block")) {
                            JSONArray jsonArray = user.getJSONArray("block");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(jsonArray.getString(i));
                            }
                        }
                        // Same positional order as in makeRequest.
                        People people = new People(id, about, first_name, pic1, pic2, pic3, pic4, pic5, email, birthday, edu, work, hobbies, location, gcmID, iosID, latitude, search, from, to, from2, to2, list, online, bGender,payable, paytime, context);
                        Log.d("Response", response.toString());
                        // Language is not set in this method either.
                        people.setUrl(url);
                        // Both calls finish before HomeActivity starts, and a throw skips
                        // navigation and shows the error toast.
                        Me me = new Me(people,context);
                        me.saveUrl(url);
                        me.saveMe();
                        Intent i = new Intent(context, HomeActivity.class);
                        // A String extra of "0", so a reader must use getStringExtra; getIntExtra
                        // would return its default value.
                        i.putExtra("position","0");
                        context.startActivity(i);
                    }catch (Exception e){
                        // Any failure in parsing, saving or navigation prints the trace and shows
                        // the error toast.
                        e.printStackTrace();
                        makeToast(context.getString(R.string.error));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: printed and reported with the same toast text.
                error.printStackTrace();
                makeToast(context.getString(R.string.error));
            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Me me = new Me(context);
                params.put("Authorization",me.loadToken());
                return params;
            }
        };
        // Sends the request; the queue stops itself once it finishes.
        queue.add(request);
    }

    /**
     * Used by the catch blocks and the error listener. runOnUiThread runs the Runnable immediately
     * when already on the UI thread and posts it otherwise, so callers on any thread can use it.
     */
    private void makeToast(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
