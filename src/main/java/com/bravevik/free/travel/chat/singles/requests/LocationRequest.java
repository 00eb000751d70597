/*
 * Sends the user's id, a location, a url and start and end dates to api/user/location as JSON,
 * then rebuilds a People record from the reply and passes it to saveMe on a new Me. It uses a
 * one-shot Volley queue that stops once its single request finishes. The listener runs on Volley's
 * delivery thread, which by default is the main thread, so parsing and saving happen there. A
 * parse failure, an HTTP error or an exception while building the request each ends in a long
 * toast of the error string resource, and nothing is saved.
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

public class LocationRequest {

    private Activity context;
    private String id;
    private String location;
    /**
     * Boxed, so it may be null. With Android's JSONObject, putting a null value removes the key,
     * so a null date is left out of the body rather than sent as null.
     */
    private Long startDate;
    private Long endDate;
    private String url;

    public LocationRequest(Activity context, String id, String location, Long startDate, Long endDate,
                           String url) {
        this.context = context;
        this.id = id;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
        this.url = url;

    }

    public void makeRequest() {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Stops the queue once its only request finishes, whether it succeeded or failed.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        JsonObjectRequest jsonObjectRequest;
        try {
            JSONObject jsonObject = new JSONObject();
            // The dates are sent as JSON numbers; the other three values are sent as strings.
            jsonObject.put("_id", id);
            jsonObject.put("location", location);
            jsonObject.put("url", url);
            jsonObject.put("startDate", startDate);
            jsonObject.put("endDate", endDate);

            jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Me.BASE_URL + "api/user/location",
                    jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        // _id is required: if it is missing, getString throws and the catch shows
                        // the error toast. The other string fields default to empty text.
                        String _id = response.getString("_id");
                        String about = response.has("about")? response.getString("about") : "";
                        String first_name = response.has("first_name")? response.getString("first_name") : "";
                        String picture = response.has("picture")? response.getString("picture") : "";
                        String picture1 = response.has("picture1")? response.getString("picture1") : "";
                        String picture2 = response.has("picture2")? response.getString("picture2") : "";
                        String picture3 = response.has("picture3")? response.getString("picture3") : "";
                        String picture4 = response.has("picture4")? response.getString("picture4") : "";
                        String email = response.has("email")? response.getString("email") : "";
                        String birthday = response.has("birthday")? response.getString("birthday") : "";
                        // These locals hide the Long fields of the same names and hold the
                        // server's values as text.
                        String startDate = response.has("startDate")? response.getString("startDate") : "";
                        String endDate = response.has("endDate")? response.getString("endDate") : "";
                        String startDateSearch = response.has("startDateSearch")? response.getString("startDateSearch") : "";
                        String endDateSearch = response.has("endDateSearch")? response.getString("endDateSearch") : "";
                        String location = response.has("location")? response.getString("location") : "";
                        String search = response.has("search")? response.getString("search") : "";
                        String androidID = response.has("androidID")? response.getString("androidID") : "";
                        String iosID = response.has("iosID")? response.getString("iosID") : "";
                        String lat = response.has("lat")? response.getString("lat") : "";
                        String payableAndroid = response.has("payableAndroid")? response.getString("payableAndroid") : "";
                        // Falls back to 0 when the key is absent. A value that is not numeric
                        // throws and leads to the error toast.
                        int paytimeAndroid = response.has("paytimeAndroid")? response.getInt("paytimeAndroid") : 0;

                        String education = response.has("education")? response.getString("education") : "";
                        String work = response.has("work")? response.getString("work") : "";
                        String hobby = response.has("hobbies")? response.getString("hobbies") : "";
                        // Only the exact lowercase text male sets isMale to true. Male, female, or
                        // a missing gender (an empty string) all leave it false.
                        String gender = response.has("gender")? response.getString("gender") : "";
                        Boolean isMale = false;
                        if (gender.equals("male")) isMale = true;
                        String online = response.has("online")? response.getString("online") : "";
                        // A missing block key gives an empty list. Otherwise every entry is copied
                        // as a string, in array order.
                        List<String> block = new ArrayList<>();
                        if (response.has("block")){
                            JSONArray jsonArray = response.getJSONArray("block");
                            for (int i = 0; i < jsonArray.length(); i++){
                                block.add(jsonArray.getString(i));
                            }
                        }
                        // The reply's language field is not read here, so the People built here
                        // gets no language value set.
                        People people = new People(_id, about, first_name, picture, picture1, picture2, picture3,
                                picture4, email, birthday, education, work, hobby, location, androidID, iosID, lat, search,
                                startDate, endDate, startDateSearch, endDateSearch, block, online,
                                isMale, payableAndroid, paytimeAndroid, context);
                        Log.d("Response", response.toString());
                        // Runs only after every field above has been read without an exception.
                        new Me(people, context).saveMe();

                    } catch (Exception e) {
                        e.printStackTrace();
                        makeToast(context.getString(R.string.error));

                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    makeToast(context.getString(R.string.error));

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", new Me(context).loadToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            // Reached only if building the JSON body or the request object throws. Nothing is sent
            // in that case.
            e.printStackTrace();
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
