/*
 * Posts a JSON body with user, target and result to api/user/favourite through a Volley queue
 * created just for this call. The queue stops itself when the request finishes, so each
 * makeRequest call builds and tears down its own queue. A successful reply is read only for its
 * message field. HTTP errors and failures while building the request both show the error string
 * resource as a long toast.
 */
package com.bravevik.free.travel.chat.singles.requests;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FavouriteRequest {
    private Activity context;
    private String user;
    private String target;
    private String result;

    public FavouriteRequest(Activity context, String user, String target, String result) {
        this.context = context;
        this.user = user;
        this.target = target;
        this.result = result;
    }

    public void makeRequest() {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Stops the queue as soon as a request on it finishes, successfully or not. Only one
        // request is ever added, so the queue lasts for that single call.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        JsonObjectRequest jsonObjectRequest;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", user);
            jsonObject.put("target", target);
            jsonObject.put("result", result);
            jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Me.BASE_URL + "api/user/favourite",
                    jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without message makes getString throw, and the exception
                                // is only printed; the user sees nothing either way.
                                String message = response.getString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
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
            e.printStackTrace();
            // Covers failures while building the body or the request object. The toast goes
            // through runOnUiThread, so it is shown on the main thread.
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
