/*
 * Sends a request to delete the user record with the given _id and logs the reply. It posts
 * {"_id": id} to api/user/delete with a token captured before the request is queued. Success only
 * writes the reply to the log and failures are only printed, so callers learn nothing of the
 * outcome.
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
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteRequest {

    private Activity context;
    private String _id;

    public DeleteRequest(Activity activity,String id){
        this.context = activity;
        this._id = id;
    }
    public void makeRequest(){
        try {
            JSONObject jsonBody =new JSONObject();
                // A null id makes org.json leave out "_id", and an empty object is posted.
                jsonBody.put("_id",_id);


            // The token is read now: the screens log out right after this call, before Volley
            // asks for the headers.
            final String auth =new Me(context).loadToken();
            // Each call builds its own RequestQueue, stopped once its request has finished.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
            // makeRequest returns as soon as the request is queued; the outcome arrives later
            // through Volley's callbacks.
            JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, Me.BASE_URL + "api/user/delete", jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    Log.d("Response",data.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the other requests here, no toast is shown on failure; the error goes
                    // only to the stack trace output.
                    error.printStackTrace();

                }
            }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Returns the token captured before queueing, even though getHeaders itself
                    // may run later, when Volley sends the request.
                    params.put("Authorization",auth);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            requestQueue.add(jsonOblect);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void makeToast(final String mess){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,mess,Toast.LENGTH_LONG).show();
            }
        });
    }
}
