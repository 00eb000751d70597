/*
 * Fetches one user's record with an authenticated GET to api/user/me, builds a People from the
 * fields of its data object, and hands that People to a new Me for saveUrl and saveMe. Both public
 * methods send the same request on a fresh Volley queue that stops itself once the request
 * finishes. They differ only in what follows a successful parse and in whether a parse failure is
 * shown to the user. Volley delivers the listener callbacks on the main thread, and makeToast
 * posts through runOnUiThread so it can be called from any thread.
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
import com.bravevik.free.travel.chat.singles.activities.ProfileActivity2;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the profile for id from the user/me endpoint and stores it locally through Me. makeRequest
 * saves quietly; makeAfterEditRequest also opens ProfileActivity2 and reports parse failures.
 */
public class ProfileRequest3 {

    /**
     * Kept as an Activity rather than a plain Context because makeToast needs runOnUiThread and
     * makeAfterEditRequest starts an activity from it. It is also used for string resources and is
     * passed to the People and Me constructors.
     */
    private Activity context;
    /**
     * Appended as given after _id= in both URLs, with no URL encoding here. Because it is fixed
     * for the object's life, every call refetches the same user.
     */
    private String id;

    /**
     * Only stores the two values; nothing is sent until makeRequest or makeAfterEditRequest is
     * called, and each call sends a new request.
     */
    public ProfileRequest3(Activity c, String idd) {
        context = c;
        id = idd;
    }

    public void makeRequest() {
        // Volley.newRequestQueue builds and starts a fresh queue on every call; it is stopped once its
        // request has finished.
        RequestQueue queue = Volley.newRequestQueue(context);
        // Volley calls finished listeners after the response or error has been delivered, so
        // stopping here ends the queue's threads without cutting off the callbacks. The listener
        // is registered before add so it cannot miss the finish.
        queue.addRequestFinishedListener(finished -> queue.stop());

        // Example: with id abc the request goes to Me.BASE_URL followed directly by
        // api/user/me?_id=abc. No separator is inserted, so BASE_URL has to supply any trailing
        // slash.
        String url = Me.BASE_URL + "api/user/me?_id=" + id;

        // A null body makes this a plain GET. The two anonymous listeners and the getHeaders
        // override below complete the request.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // response
                            if (response.has("data")) {
                                // Reached only when the response has a data key. Otherwise the
                                // callback returns with nothing saved and no toast shown.
                                try {
                                    JSONObject object = response.getJSONObject("data");
                                    // _id is the one required field. If it is missing, getString
                                    // throws and the catch below abandons the whole parse, so
                                    // nothing is saved.
                                    String myId = object.getString("_id");

                                    // Every optional field follows the same pattern: default to an
                                    // empty string, and overwrite only when the key exists in
                                    // data.
                                    String about = "";
                                    if (object.has("about")) about = object.getString("about");
                                    String first_name = "";
                                    if (object.has("first_name")) first_name = object.getString("first_name");
                                    String picture = "";
                                    if (object.has("picture")) picture = object.getString("picture");
                                    String picture1 = "";
                                    if (object.has("picture1")) picture1 = object.getString("picture1");
                                    String picture2 = "";
                                    if (object.has("picture2")) picture2 = object.getString("picture2");
                                    String picture3 = "";
                                    if (object.has("picture3")) picture3 = object.getString("picture3");
                                    String picture4 = "";
                                    if (object.has("picture4")) picture4 = object.getString("picture4");
                                    String email = "";
                                    if (object.has("email")) email = object.getString("email");
                                    String birthday = "";
                                    if (object.has("birthday")) birthday = object.getString("birthday");
                                    String startDate = "";
                                    if (object.has("startDate")) startDate = object.getString("startDate");
                                    String endDate = "";
                                    if (object.has("endDate")) endDate = object.getString("endDate");
                                    String startDateSearch = "";
                                    if (object.has("startDateSearch")) startDateSearch = object.getString("startDateSearch");
                                    String endDateSearch = "";
                                    if (object.has("endDateSearch")) endDateSearch = object.getString("endDateSearch");
                                    String location = "";
                                    if (object.has("location")) location = object.getString("location");
                                        String search = "";
                                        if (object.has("search")) search = object.getString("search");
                                    String androidID = "";
                                    if (object.has("androidID")) androidID = object.getString("androidID");
                                    String iosID = "";
                                    if (object.has("iosID")) iosID = object.getString("iosID");
                                        String lat = "";
                                        if (object.has("lat")) lat = object.getString("lat");
                                    String payableAndroid = "";
                                    if (object.has("payableAndroid")) payableAndroid = object.getString("payableAndroid");
                                        // The only numeric field. It defaults to 0 when absent; a
                                        // value that getInt cannot read as an int throws into the
                                        // catch and abandons the parse.
                                        int paytimeAndroid = 0;
                                        if (object.has("paytimeAndroid")) paytimeAndroid = object.getInt("paytimeAndroid");
                                    String education = "";
                                    if (object.has("education")) education = object.getString("education");
                                    String work = "";
                                    if (object.has("work")) work = object.getString("work");
                                    String hobbies = "";
                                    if (object.has("hobbies")) hobbies = object.getString("hobbies");
                                    String online = "";
                                    if (object.has("online")) online = object.getString("online");

                                    // Gender is set by an exact, case-sensitive comparison. "male"
                                    // gives true; "Male", "female", any other text or a missing
                                    // key gives false.
                                    Boolean gender = false;
                                    String userGender = "";
                                    if (object.has("gender")) userGender = object.getString("gender");
                                    if (userGender.equals("male")) gender = true;
                                    else gender = false;

                                    // locationUrl is not a People constructor argument. It is
                                    // applied afterwards through setUrl and is also given to
                                    // saveUrl.
                                    String locationUrl = "";
                                    if (object.has("locationUrl")) locationUrl = object.getString("locationUrl");


                                    // The list passed to People as block is filled from the
                                    // "block" array, one string per element in array order. With
                                    // no "block" key it stays empty.
                                    List<String> block = new ArrayList<>();
                                    if (object.has("block")) {
                                        JSONArray arr = object.getJSONArray("block");
                                        for (int i = 0; i < arr.length(); i++)
                                            block.add(arr.getString(i));
                                    }

                                    // Most parameters are Strings, so a swapped argument would
                                    // still compile; the order must match the People constructor
                                    // exactly. Note that education, work and hobbies come before
                                    // location here, unlike the order in which they are read
                                    // above.
                                    People people = new People(myId, about, first_name,
                                            picture, picture1, picture2, picture3, picture4,
                                            email, birthday, education, work, hobbies, location, androidID, iosID,
                                            lat, search, startDate, endDate, startDateSearch, endDateSearch,block, online, gender, payableAndroid, paytimeAndroid, context);

                                    // Logs the raw response under tag Response, and only once the
                                    // People has been built without throwing.
                                    Log.d("Response", response.toString());
                                    people.setUrl(locationUrl);
                                    // people already carries locationUrl when it is passed to Me;
                                    // saveUrl is then called before saveMe.
                                    Me me = new Me(people, context);
                                    me.saveUrl(locationUrl);
                                    me.saveMe();

                                } catch (Exception e) {
                                    // In this method a parse failure is only printed and the user
                                    // sees no toast, unlike makeAfterEditRequest.
                                    e.printStackTrace();
                                }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        error.printStackTrace();
                        // Network failures and HTTP error statuses arrive here and produce the
                        // error toast, in both methods.
                        makeToast(context.getString(R.string.error));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // getHeaders is called when Volley dispatches the request, so the token is loaded
                // at send time rather than when the request object is built. A new Me is created
                // for each call.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", new Me(context).loadToken());
                return params;
            }
        };

        // add it to the RequestQueue
        queue.add(getRequest);
    }

    /**
     * Same fetch and parse as makeRequest, but on success it opens ProfileActivity2, and on a parse
     * failure it shows the error toast.
     */
    public void makeAfterEditRequest() {
        // Uses the same self-stopping queue setup as makeRequest: one queue per call, stopped
        // after its single request finishes.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());

        // Same URL and the same field-by-field parse as makeRequest, up to and including saveMe.
        String url = Me.BASE_URL + "api/user/me?_id=" + id;

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        // response
                        if (response.has("data")) {
                            try {
                                JSONObject object = response.getJSONObject("data");
                                // As in makeRequest, a missing _id throws. Here the catch also
                                // shows the error toast and skips opening ProfileActivity2.
                                String myId = object.getString("_id");

                                String about = "";
                                if (object.has("about")) about = object.getString("about");
                                String first_name = "";
                                if (object.has("first_name")) first_name = object.getString("first_name");
                                String picture = "";
                                if (object.has("picture")) picture = object.getString("picture");
                                String picture1 = "";
                                if (object.has("picture1")) picture1 = object.getString("picture1");
                                String picture2 = "";
                                if (object.has("picture2")) picture2 = object.getString("picture2");
                                String picture3 = "";
                                if (object.has("picture3")) picture3 = object.getString("picture3");
                                String picture4 = "";
                                if (object.has("picture4")) picture4 = object.getString("picture4");
                                String email = "";
                                if (object.has("email")) email = object.getString("email");
                                String birthday = "";
                                if (object.has("birthday")) birthday = object.getString("birthday");
                                String startDate = "";
                                if (object.has("startDate")) startDate = object.getString("startDate");
                                String endDate = "";
                                if (object.has("endDate")) endDate = object.getString("endDate");
                                String startDateSearch = "";
                                if (object.has("startDateSearch")) startDateSearch = object.getString("startDateSearch");
                                String endDateSearch = "";
                                if (object.has("endDateSearch")) endDateSearch = object.getString("endDateSearch");
                                String location = "";
                                if (object.has("location")) location = object.getString("location");
                                String search = "";
                                if (object.has("search")) search = object.getString("search");
                                String androidID = "";
                                if (object.has("androidID")) androidID = object.getString("androidID");
                                String iosID = "";
                                if (object.has("iosID")) iosID = object.getString("iosID");
                                String lat = "";
                                if (object.has("lat")) lat = object.getString("lat");
                                String payableAndroid = "";
                                if (object.has("payableAndroid")) payableAndroid = object.getString("payableAndroid");
                                int paytimeAndroid = 0;
                                if (object.has("paytimeAndroid")) paytimeAndroid = object.getInt("paytimeAndroid");
                                String education = "";
                                if (object.has("education")) education = object.getString("education");
                                String work = "";
                                if (object.has("work")) work = object.getString("work");
                                String hobbies = "";
                                if (object.has("hobbies")) hobbies = object.getString("hobbies");
                                String online = "";
                                if (object.has("online")) online = object.getString("online");

                                // Same rule as in makeRequest: only the exact string "male" yields
                                // true.
                                Boolean gender = false;
                                String userGender = "";
                                if (object.has("gender")) userGender = object.getString("gender");
                                if (userGender.equals("male")) gender = true;
                                else gender = false;

                                String locationUrl = "";
                                if (object.has("locationUrl")) locationUrl = object.getString("locationUrl");


                                List<String> block = new ArrayList<>();
                                if (object.has("block")) {
                                    JSONArray arr = object.getJSONArray("block");
                                    for (int i = 0; i < arr.length(); i++)
                                        block.add(arr.getString(i));
                                }

                                // Same argument order as makeRequest; both calls must change
                                // together if the People constructor changes.
                                People people = new People(myId, about, first_name,
                                        picture, picture1, picture2, picture3, picture4,
                                        email, birthday, education, work, hobbies, location, androidID, iosID,
                                        lat, search, startDate, endDate, startDateSearch, endDateSearch,block, online, gender, payableAndroid, paytimeAndroid, context);

                                Log.d("Response", response.toString());
                                people.setUrl(locationUrl);
                                Me me = new Me(people, context);
                                me.saveUrl(locationUrl);
                                me.saveMe();

                                // ProfileActivity2 is started only after saveMe returns and the
                                // whole parse succeeded. A missing data key or any exception skips
                                // it.
                                Intent intent = new Intent(context, ProfileActivity2.class);
                                context.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Unlike makeRequest, a failed parse is reported to the user as
                                // well as printed.
                                makeToast(context.getString(R.string.error));
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        error.printStackTrace();
                        // A failed request never reaches the activity start; the user stays where
                        // they are and sees the toast.
                        makeToast(context.getString(R.string.error));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The header value is whatever loadToken returns, sent as is with no prefix added
                // here.
                params.put("Authorization", new Me(context).loadToken());
                return params;
            }
        };

        // add it to the RequestQueue
        queue.add(getRequest);
    }

    /**
     * Posting through runOnUiThread shows the Toast on the main thread whichever thread calls
     * makeToast. msg is final so the anonymous Runnable can capture it.
     */
    private void makeToast(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
