/*
 * Signs the user in by posting profile data taken from a Bundle to api/user/signin, with no
 * Authorization header. A reply with _id must also contain token. Then the id and the token are
 * stored through saveId and saveToken, in that order, and a ProfileRequest for that id is started.
 * A reply without _id or without token, or a network error, ends in an "Error response" toast; an
 * exception while building the request shows "Unexpected exception".
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bravevik.free.travel.chat.singles.utils.Me;

import org.json.JSONObject;

public class LoginRequest {

    private Activity context;
    private Bundle bundle;

    public LoginRequest(Activity context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    public void makeRequest() {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // A one-shot queue: it stops itself once its single sign-in request finishes.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        JsonObjectRequest jsonObjectRequest;

        try {
            JSONObject jsonObject = new JSONObject();
            // bundle.get returns null for a missing key, and putting null removes the key, so any
            // missing bundle entry is simply left out of the body.
            jsonObject.put("education", bundle.get("education"));
            jsonObject.put("work", bundle.get("work"));
            jsonObject.put("hobbies", bundle.get("hobbies"));
            jsonObject.put("first_name", bundle.get("first_name"));
            jsonObject.put("last_name", bundle.get("last_name"));
            jsonObject.put("token_for_business", bundle.get("token_for_business"));
            jsonObject.put("picture", bundle.get("picture"));
            jsonObject.put("birthday", bundle.get("birthday"));
            jsonObject.put("gender", bundle.get("gender"));
            jsonObject.put("locale", bundle.get("locale"));
            jsonObject.put("facebookId", bundle.get("facebookId"));
            jsonObject.put("email", bundle.get("email"));
            // A fixed literal; it is not read from the bundle or the context.
            jsonObject.put("package_name", "com.bravevik.free.travel.chat.singles");

            jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Me.BASE_URL + "api/user/signin",
                    jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Whether the reply has _id decides success. A reply without it counts as a
                    // failed sign-in, even if the HTTP status was a success.
                    if (response.has("_id")) {
                        try {
                            String _id = response.getString("_id");
                            // Read before anything is saved, so a reply with _id but no token
                            // throws here and saves nothing.
                            String token = response.getString("token");
                            Log.d("Response", response.toString());
                            // Saves the id, then the token, then starts the profile fetch for the
                            // same id. All of this runs on Volley's delivery thread, the main
                            // thread by default.
                            Me me = new Me(_id, context);
                            me.saveId();
                            me.saveToken(token);
                            new ProfileRequest(context, _id).makeRequest();

                        } catch (Exception e) {
                            e.printStackTrace();
                            makeToast("Error response");
                        }
                    } else {
                        makeToast("Error response");
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    makeToast("Error response");

                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if building the body or the request throws, for example on an invalid
            // JSON value. The message differs from the response-error toast.
            makeToast("Unexpected exception");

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
