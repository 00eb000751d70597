/*
 * Sends a block action for one user to the server and stores the profile the server sends back.
 * makeRequest posts a JSON body with the two ids to api/user/block, with the stored token as the
 * Authorization header. On success the "data" object of the reply is turned into a People value
 * and passed to Me.saveMe. A failure in building the request, in the network call or in reading
 * the reply ends in the same error toast.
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

public class BlockRequest {

    private Activity context;
    private String id;
    private String userid;

    /**
     * id is sent as "_id" and userid as "blockid"; neither is checked for null here.
     */
    public BlockRequest(Activity activity, String id, String userid){
        this.context = activity;
        this.id = id;
        this.userid = userid;
    }

    public void makeRequest(){

        // Each call builds a new RequestQueue, stopped once its request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        try {
        JSONObject jsonBody =new JSONObject();


            jsonBody.put("_id", this.id);
            // With org.json, putting a null value removes the key, so a null id or userid leaves
            // that key out of the body rather than sending JSON null.
            jsonBody.put("blockid", this.userid);


        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, Me.BASE_URL + "api/user/block", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    // The profile sits under "data" in this reply; if that key is missing,
                    // getJSONObject throws, the catch below shows the error toast and nothing is
                    // saved.
                    JSONObject u = data.getJSONObject("data");

                    // Only "_id" is required; every other key falls back to an empty string, or to
                    // 0 for paytimeAndroid, when absent.
                    String id = u.getString("_id");
                    String about = u.has("about") ? u.getString("about") : "";
                    String name = u.has("first_name") ? u.getString("first_name") : "";
                    String Photo = u.has("picture") ? u.getString("picture") : "";
                    String Photo1 = u.has("picture1") ? u.getString("picture1") : "";
                    String Photo2 = u.has("picture2") ? u.getString("picture2") : "";
                    String Photo3 = u.has("picture3") ? u.getString("picture3") : "";
                    String Photo4 = u.has("picture4") ? u.getString("picture4") : "";
                    String email = u.has("email") ? u.getString("email") : "";
                    String bday = u.has("birthday") ? u.getString("birthday") : "";
                    String startD = u.has("startDate") ? u.getString("startDate") : "";
                    String endD = u.has("endDate") ? u.getString("endDate") : "";
                    String startDS = u.has("startDateSearch") ? u.getString("startDateSearch") : "";
                    String endDS = u.has("endDateSearch") ? u.getString("endDateSearch") : "";
                    String loc = u.has("location") ? u.getString("location") : "";
                    String search = u.has("search") ? u.getString("search") : "";
                    String android = u.has("androidID") ? u.getString("androidID") : "";
                    String ios = u.has("iosID") ? u.getString("iosID") : "";
                    String geo = u.has("lat") ? u.getString("lat") : "";
                    String payableAndroid = u.has("payableAndroid") ? u.getString("payableAndroid") : "";
                    int paytimeAndroid = u.has("paytimeAndroid") ? u.getInt("paytimeAndroid"): 0 ;
                    String education = u.has("education") ? u.getString("education") : "";
                    String gendertmp = u.has("gender") ? u.getString("gender") : "";
                    // True only for the exact string "male"; "female", "Male" or a missing key all
                    // give false.
                    Boolean gender = gendertmp.equals("male");
                    String work = u.has("work") ? u.getString("work") : "";
                    String hobbies = u.has("hobbies") ? u.getString("hobbies") : "";
                    String online = u.has("online") ? u.getString("online") : "";
                    // Stays empty when "block" is absent; otherwise each array element is read
                    // with getString, in array order.
                    List<String> blockTmp = new ArrayList<>();
                    if (u.has("block")){
                        JSONArray data_array = u.getJSONArray("block");
                        for (int i = 0; i < data_array.length(); i++) {

                            blockTmp.add(data_array.getString(i));
                        }
                    }
                    // People takes these values by position, in a different order from the reads
                    // above (education, work and hobbies come before location), so any new
                    // argument must go in its matching slot.
                    People person = new People(id,about,name,Photo,Photo1,Photo2,Photo3,Photo4,email,bday,education,work,hobbies,loc,android,ios,geo,search,startD,endD,startDS,endDS,blockTmp,online,gender,payableAndroid,paytimeAndroid,context);


                    Log.d("Response",data.toString());


                    // What is saved is the server's copy of the profile, so the local block list
                    // reflects the reply rather than the id that was sent.
                    Me me = new Me(person,context);
                    me.saveMe();
                }catch (Exception e){
                    e.printStackTrace();
                    makeToast(context.getString(R.string.error));

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                makeToast(context.getString(R.string.error));
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth =new Me(context).loadToken();
                Map<String, String> params = new HashMap<>();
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
            makeToast(context.getString(R.string.error));
        }
    }

    /**
     * Posts the toast to the UI thread, so it works whether called from a Volley callback or from
     * elsewhere.
     */
    private void makeToast(final String mess){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,mess,Toast.LENGTH_LONG).show();
            }
        });
    }
}
