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

public class PrivacyRequest {

	/**
	 * Serves as the Volley context, as the Context for People and Me, and as the launcher of
	 * HomeActivity in both methods.
	 */
	private Activity context;
	/**
	 * Sent unchanged as the "_id" query parameter by both methods.
	 */
	private String id;
	
	public PrivacyRequest(Activity context, String id) {
		this.context = context;
		this.id = id;
	}
	
	/**
	 * Loads the user's profile from the privacy endpoint, stores it and opens the home screen.
	 */
	public void makeRequest(){
		// A new queue is created per call and stopped once its request has finished. Volley runs
		// both listeners on the main thread, so startActivity can be called from onResponse.
		RequestQueue queue = Volley.newRequestQueue(context);
		queue.addRequestFinishedListener(finished -> queue.stop());
		
		// Make URL for request
		String url = Me.BASE_URL + "api/user/user/privacy?_id=" + id;

		// Make new request
		JsonObjectRequest getRequest = new JsonObjectRequest(
				Request.Method.GET,
                url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Without a "data" key the callback does nothing, so the caller gets no
						// sign that the load did not happen.
						if (response.has("data")) {
							// Success in getting data
							try {

								JSONObject data = response.getJSONObject("data");

								// Only "_id" is mandatory: its absence throws, jumps to the catch
								// and skips both saving and navigation, while every other text
								// field defaults to "" when its key is missing.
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

								// ageMin, ageMax, ageSearchMin and ageSearchMax take the raw
								// strings of "startDate", "endDate", "startDateSearch" and
								// "endDateSearch"; no conversion happens here.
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
								// as an int throws and cancels the whole load.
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
								// Compared case-sensitively with "male": "male" gives true, while
								// "Male", "female" or no key give false.
								Boolean gender = genderStr.equals("male");

								// Shadows the outer request URL; it holds "locationUrl" and is
								// both set on the model and saved separately through Me.
								String url = "";
								if (data.has("locationUrl")) url = data.getString("locationUrl");

								String lang = "";
								if (data.has("language")) lang = data.getString("language");

								// Elements of "block" are copied as strings in array order; with
								// no key the list is empty rather than null.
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
								// Logged only after the People constructor has returned without
								// throwing.
								Log.d("Response", response.toString());

								profile.setUrl(url);
								profile.setLanguage(lang);

								// Saving runs before startActivity within the same try, so a
								// failure while saving leaves the user where they are.
								Me person = new Me(profile, context);
								person.saveUrl(url);
								person.saveMe();

								Intent i = new Intent(context, HomeActivity.class);
								context.startActivity(i);

							} catch (Exception e) {
								// Failures are only printed; no toast or retry follows.
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors, timeouts and HTTP error statuses arrive here and are only
				// printed.
				error.printStackTrace();
			}
		}
		) {
			// Volley calls this when it sends the request, so the token is read from storage at
			// that moment through a new Me rather than when makeRequest was called.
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
	 * Reloads the current user's profile after editing and opens the home screen on position 5.
	 */
	public void makeAfterEditRequest(){
		// A separate queue is created for this call and stopped once it has finished. Both listeners
		// run on the main thread.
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

						// The same silent no-op applies when "data" is absent.
						if (response.has("data")) {
							// Success in getting data
							try {

								JSONObject data = response.getJSONObject("data");

								// As in makeRequest, a missing "_id" throws and cancels saving and
								// navigation; the optional fields below default to "" or 0.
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
								Boolean gender = genderStr.equals("male");

								// No "language" key is read in this method; only the location URL
								// is applied to the model after construction.
								String url = "";
								if (data.has("locationUrl")) url = data.getString("locationUrl");

								// Each "block" entry is kept as a string in order; the list stays
								// empty when the key is absent.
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

								// Only setUrl follows construction here; setLanguage is not called
								// in this method.
								profile.setUrl(url);

								// The profile is saved before HomeActivity starts, and a failure
								// while saving skips the navigation below.
								Me person = new Me(profile, context);
								person.saveUrl(url);
								person.saveMe();

								Intent i = new Intent(context, HomeActivity.class);
								// The extra is stored as the String "5", not an int, so it must be
								// read back as a string extra.
								i.putExtra("position", "5");
								context.startActivity(i);

							} catch (Exception e) {
								// Any parse or save failure is only printed; the user stays on the
								// editing screen.
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request failures, including HTTP error statuses, only print their trace; nothing
				// is retried or shown.
				error.printStackTrace();
			}
		}
		) {
			// The token is read when Volley builds the headers for sending, using a fresh Me, and
			// goes out as the raw Authorization value.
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
	 * Wraps the toast in runOnUiThread so it can be called from any thread.
	 */
	private void makeToast(final String message) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
