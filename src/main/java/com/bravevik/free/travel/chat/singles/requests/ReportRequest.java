/*
 * Sends one authenticated POST to api/user/report whose JSON body holds user, target and result as
 * given to the constructor, on a Volley queue that stops itself after the request finishes.
 * Network errors and failures while building the body show the error toast. A successful response
 * is only inspected, with nothing stored or shown.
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

public class ReportRequest {

    private Activity context;
    private String user;
    private String target;
    private String result;

    /**
     * Only stores the four values; the body is rebuilt on every makeRequest call, so calling it
     * twice sends two reports.
     */
    public ReportRequest(Activity c, String usera, String targeta, String result) {
        context = c;
        user = usera;
        target = targeta;
        this.result = result;
    }

    public void makeRequest() {
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());

        String url = Me.BASE_URL + "api/user/report";

        // The try covers building both the body and the request. A JSONException from put lands in
        // the outer catch and shows the toast before anything is queued.
        try {
            final JSONObject jsonObject = new JSONObject();

            jsonObject.put("user", user);
            jsonObject.put("target", target);
            jsonObject.put("result", result);

            JsonObjectRequest postRequest2 = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            try {
                                // The returned object is discarded. If message is missing or is
                                // not a JSON object, the exception is only printed and no toast
                                // appears.
                                response.getJSONObject("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            error.printStackTrace();
                            // Any network failure or HTTP error status ends here with the error
                            // toast.
                            makeToast(context.getString(R.string.error));
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The token is read when Volley dispatches the request, not when makeRequest
                    // runs.
                    params.put("Authorization", new Me(context).loadToken());
                    return params;
                }
                @Override
                public String getBodyContentType(){
                    // Sets the Content-Type for the JSON body; JsonObjectRequest serialises the
                    // JSONObject as UTF-8 text.
                    return "application/json; charset=utf-8";
                }
            };

            // add it to the RequestQueue
            queue.add(postRequest2);

        } catch (Exception e) {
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
