/*
 * Posts the user's id, search text and a start and end date to api/user/search. It then reads the
 * reply as a single user record at the top level of the response and hands the resulting People to
 * a new Me for saveMe. Unlike ProfileRequest3, the record is not nested under data, and no
 * locationUrl is read or saved. The request runs on a fresh Volley queue that stops itself after
 * the request finishes. A failed build, a failed request or a failed parse each shows the error
 * toast.
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.app.Activity;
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
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRequest {

    /**
     * Kept as an Activity for runOnUiThread and string resources, and passed to the People and Me
     * constructors.
     */
    private Activity context;
    private String id;
    private String search;
    /**
     * The dates are boxed Long values and go into the body as JSON numbers. Inside the response
     * listener, local Strings with the same names hide these fields.
     */
    private Long endDate;
    private Long startDate;

    /**
     * start is stored in startDate and end in endDate, even though the fields are declared in the
     * opposite order.
     */
    public SearchRequest(Activity c, String idd, String searchh, Long start, Long end) {
        context = c;
        id = idd;
        search = searchh;
        startDate = start;
        endDate = end;
    }

    public void makeRequest() {
        RequestQueue queue = Volley.newRequestQueue(context);
        // The queue stops itself once its single request finishes, so every makeRequest call
        // builds a new one.
        queue.addRequestFinishedListener(finished -> queue.stop());

        String url = Me.BASE_URL + "api/user/search";

        try {
            final JSONObject jsonObject = new JSONObject();

            // Example: id u1, search text s, start 100 and end 200 give a body with _id "u1",
            // search "s", startDate 100 and endDate 200. The dates are numbers, not strings.
            jsonObject.put("_id", id);
            jsonObject.put("search", search);
            jsonObject.put("startDate", startDate);
            jsonObject.put("endDate", endDate);

            JsonObjectRequest postRequest2 = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            try {
                                // _id is required at the top level of the response. A reply that
                                // wraps the record under data throws here and ends in the toast.
                                String myId = response.getString("_id");

                                // Each optional field defaults to an empty string and is
                                // overwritten only when the key is present in the response.
                                String about = "";
                                if (response.has("about")) about = response.getString("about");
                                String first_name = "";
                                if (response.has("first_name")) first_name = response.getString("first_name");
                                String picture = "";
                                if (response.has("picture")) picture = response.getString("picture");
                                String picture1 = "";
                                if (response.has("picture1")) picture1 = response.getString("picture1");
                                String picture2 = "";
                                if (response.has("picture2")) picture2 = response.getString("picture2");
                                String picture3 = "";
                                if (response.has("picture3")) picture3 = response.getString("picture3");
                                String picture4 = "";
                                if (response.has("picture4")) picture4 = response.getString("picture4");
                                String email = "";
                                if (response.has("email")) email = response.getString("email");
                                String birthday = "";
                                if (response.has("birthday")) birthday = response.getString("birthday");
                                // From here to the end of the listener, startDate, endDate and
                                // search name the response's string values, not the fields that
                                // were sent.
                                String startDate = "";
                                if (response.has("startDate")) startDate = response.getString("startDate");
                                String endDate = "";
                                if (response.has("endDate")) endDate = response.getString("endDate");
                                String startDateSearch = "";
                                if (response.has("startDateSearch")) startDateSearch = response.getString("startDateSearch");
                                String endDateSearch = "";
                                if (response.has("endDateSearch")) endDateSearch = response.getString("endDateSearch");
                                String location = "";
                                if (response.has("location")) location = response.getString("location");
                                String search = "";
                                if (response.has("search")) search = response.getString("search");
                                String androidID = "";
                                if (response.has("androidID")) androidID = response.getString("androidID");
                                String iosID = "";
                                if (response.has("iosID")) iosID = response.getString("iosID");
                                String lat = "";
                                if (response.has("lat")) lat = response.getString("lat");
                                String payableAndroid = "";
                                if (response.has("payableAndroid")) payableAndroid = response.getString("payableAndroid");
                                int paytimeAndroid = 0;
                                // Defaults to 0. A value that getInt cannot read as an int throws
                                // and ends in the toast.
                                if (response.has("paytimeAndroid")) paytimeAndroid = response.getInt("paytimeAndroid");
                                String education = "";
                                if (response.has("education")) education = response.getString("education");
                                String work = "";
                                if (response.has("work")) work = response.getString("work");
                                String hobbies = "";
                                if (response.has("hobbies")) hobbies = response.getString("hobbies");

                                // Exact, case-sensitive match: only "male" gives true; anything
                                // else or a missing key gives false.
                                Boolean gender = false;
                                String userGender = "";
                                if (response.has("gender")) userGender = response.getString("gender");
                                if (userGender.equals("male")) gender = true;
                                else gender = false;

                                // online is read after gender here, but it takes the same position
                                // among the People arguments as in ProfileRequest3.
                                String online = "";
                                if (response.has("online")) online = response.getString("online");

                                // The list is filled one string per element of block in array
                                // order, and stays empty when the key is absent.
                                List<String> block = new ArrayList<>();
                                if (response.has("block")) {
                                    JSONArray arr = response.getJSONArray("block");
                                    for (int i = 0; i < arr.length(); i++)
                                        block.add(arr.getString(i));
                                }

                                // The argument order must match the People constructor and the
                                // calls in ProfileRequest3, since a swap between String parameters
                                // still compiles.
                                People people = new People(myId, about, first_name,
                                        picture, picture1, picture2, picture3, picture4,
                                        email, birthday, education, work, hobbies, location, androidID, iosID,
                                        lat, search, startDate, endDate, startDateSearch, endDateSearch,block, online, gender, payableAndroid, paytimeAndroid, context);

                                // Logs the whole response, but only after the People has been
                                // built without throwing.
                                Log.d("Response", response.toString());
                                // No setUrl or saveUrl here; only saveMe is called.
                                Me me = new Me(people, context);
                                me.saveMe();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse failures are shown to the user, as in
                                // ProfileRequest3.makeAfterEditRequest.
                                makeToast(context.getString(R.string.error));
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            error.printStackTrace();
                            // Network failures and HTTP error statuses show the same toast as a
                            // parse failure.
                            makeToast(context.getString(R.string.error));
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The token is read at dispatch time through a new Me.
                    params.put("Authorization", new Me(context).loadToken());
                    return params;
                }
                @Override
                public String getBodyContentType(){
                    // Declares the body as UTF-8 JSON to match the serialised JSONObject.
                    return "application/json; charset=utf-8";
                }
            };

            // add it to the RequestQueue
            queue.add(postRequest2);

        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if building the body or the request fails, in which case nothing is
            // queued.
            makeToast(context.getString(R.string.error));
        }
    }

    private void makeToast(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
