/*
 * Fetches the signed-in user's profile from "api/user/me" with an authorized Volley GET, maps the
 * JSON "data" object onto a People model, saves it through Me and then starts HomeActivity. The
 * caller builds the request with an Activity and an id and calls makeRequest once per fetch;
 * parsing, saving and navigation all happen inside the response callback. A network error, a
 * missing "data" key or a parse failure only prints a stack trace and leaves the user on the
 * current screen.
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
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PricesRequest {

	/**
	 * Used as the Volley context, as the Context passed to People and Me, and as the Activity that
	 * starts HomeActivity.
	 */
	private Activity context;
	/**
	 * Appended unchanged as the "_id" query parameter of the request URL.
	 */
	private String id;
	
	public PricesRequest(Activity context, String id) {
		this.context = context;
		this.id = id;
	}
	
	/**
	 * Loads the current user's profile, stores it and opens the home screen.
	 */
	public void makeRequest(){
		// A new queue is created on every call and stopped once its request has finished. Volley
		// delivers both listeners on the main thread, which is why onResponse can call startActivity directly.
		RequestQueue queue = Volley.newRequestQueue(context);
		queue.addRequestFinishedListener(finished -> queue.stop());
		
		// Make URL for request
		String url = Me.BASE_URL + "api/user/me?_id=" + id;

		// Make new request
		JsonObjectRequest getRequest = new JsonObjectRequest(
				Request.Method.GET,
                url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// A response without a "data" key is ignored: nothing is saved and no
						// screen opens.
						if (response.has("data")) {
							// Success in getting data
							try {

								JSONObject data = response.getJSONObject("data");

								// "_id" is the only key read without a has() check, so a payload
								// lacking it throws, lands in the catch below and skips saving and
								// navigation; every other text field falls back to "".
								String uid = data.getString("_id");
								String about = "";
								if (data.has("about")) about = data.getString("about");

								String firstName = "";
								if (data.has("first_name")) firstName = data.getString("first_name");

								String photo = "";
								if (data.has("picture")) photo = data.getString("picture");
								String photo1 = "";
								if (data.has("picture1")) photo1 = data.getString("picture1");
								String photo2 = "";
								if (data.has("picture2")) photo2 = data.getString("picture2");
								String photo3 = "";
								if (data.has("picture3")) photo3 = data.getString("picture3");
								String photo4 = "";
								if (data.has("picture4")) photo4 = data.getString("picture4");

								String email = "";
								if (data.has("email")) email = data.getString("email");

								String birthday = "";
								if (data.has("birthday")) birthday = data.getString("birthday");

								String ageMin = "";
								if (data.has("startDate")) ageMin = data.getString("startDate");
								String ageMax = "";
								if (data.has("endDate")) ageMax = data.getString("endDate");
								String ageSearchMin = "";
								if (data.has("startDateSearch")) ageSearchMin = data.getString("startDateSearch");
								String ageSearchMax = "";
								if (data.has("endDateSearch")) ageSearchMax = data.getString("endDateSearch");
								String location = "";
								if (data.has("location")) location = data.getString("location");
								String search = "";
								if (data.has("search")) search = data.getString("search");

								String android = "";
								if (data.has("androidID")) android = data.getString("androidID");
								String apple = "";
								if (data.has("iosID")) apple = data.getString("iosID");
								String lat = "";
								if (data.has("lat")) lat = data.getString("lat");

								String payableAndroid = "";
								if (data.has("payableAndroid")) payableAndroid = data.getString("payableAndroid");
								int pAndroid = 0;
								// A missing "paytimeAndroid" leaves 0; a value that cannot be read
								// as an int throws and aborts the whole load.
								if (data.has("paytimeAndroid")) pAndroid = data.getInt("paytimeAndroid");

								String edu = "";
								if (data.has("education")) edu = data.getString("education");
								String work = "";
								if (data.has("work")) work = data.getString("work");
								String hobb = "";
								if (data.has("hobbies")) hobb = data.getString("hobbies");
								String online = "";
								if (data.has("online")) online = data.getString("online");

								String genderStr = "";
								if (data.has("gender")) genderStr = data.getString("gender");
								// Only the exact, case-sensitive "male" gives true; "Male",
								// "female" or a missing key all give false.
								Boolean gender = genderStr.equals("male");

								// This local shadows the request URL and holds "locationUrl", not
								// the endpoint address.
								String url = "";
								if (data.has("locationUrl")) url = data.getString("locationUrl");

								String lang = "";
								if (data.has("language")) lang = data.getString("language");

								// Each "block" element is copied as a string in array order; with
								// no key the list is empty, not null.
								List<String> blocked = new ArrayList<String>();
								if (data.has("block")) {
									JSONArray blockedArr = data.getJSONArray("block");
									for (int i = 0; i < blockedArr.length(); i++) {
										blocked.add(blockedArr.getString(i));
									}
								}

								People profile = new People(uid, about, firstName,
										photo, photo1, photo2, photo3, photo4,
										email, birthday,
										edu, work, hobb,
										location, android, apple, lat,
										search,
										ageMin, ageMax, ageSearchMin, ageSearchMax,
										blocked, online, gender, payableAndroid, pAndroid, context);
								Log.d("Response", response.toString());

								// The URL and language are set after construction because the
								// People constructor takes neither.
								profile.setUrl(url);
								profile.setLanguage(lang);

								// Saving comes before startActivity in the same try, so a failure
								// while saving also prevents navigation.
								Me person = new Me(profile, context);
								person.saveUrl(url);
								person.saveMe();

								Intent i = new Intent(context, HomeActivity.class);
								context.startActivity(i);

							} catch (Exception e) {
								// Parse and save failures are only printed; the user sees no
								// message.
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}
		) {
			// Volley calls this when it sends the request, so the stored token is read at that
			// moment through a fresh Me and sent as the raw Authorization value.
			@Override public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				Me person = new Me(context);
				headers.put("Authorization", person.loadToken());
				return headers;
			}
		};
		queue.add(getRequest);
	}

	/**
	 * Posts the toast with runOnUiThread, so this can be called from any thread.
	 */
	private void makeToast(final String message) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
