/*
 * Builds a settings and information screen and fills part of it with text fetched from the server.
 * onCreate inflates the layout and loads the stored user through Me. It then labels the TextView
 * rows and wires click handlers that open web pages, a mail chooser, a share sheet, the about
 * screen, logout or account deletion. Next it picks a document id from the device language,
 * fetches that document with an authorized Volley GET, and copies up to thirteen title strings
 * from its "data" object into title views. getDistance posts to a distance endpoint on an
 * AsyncTask worker thread, and makeToast shows a long toast on the UI thread.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.login.LoginManager;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.requests.DeleteRequest;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends AppCompatActivity {

	/**
	 * Row views assigned by findViewById in onCreate; they are null until that method runs.
	 */
	TextView terms, version, privacy, log_out, contact, review, about_app, follow, follow_inst, delete_account, share, recommend;
	/**
	 * Stored user loaded in onCreate; the delete handler loads its own copy through a new Me
	 * rather than reading this field.
	 */
	private People people;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes Joda time-zone data with this activity's context; it must run before any
		// Joda date code on this screen.
		JodaTimeAndroid.init(this);
		setContentView(R.layout.activity_terms);
		// Runs after setContentView because ButterKnife looks views up in the layout that has just
		// been inflated.
		ButterKnife.bind(this);
		people = new Me(getApplicationContext()).loadMe();
		terms = findViewById(R.id.terms);
		terms.setText(R.string.terms_conditions);
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The page is opened with ACTION_VIEW, so the system hands the URI to whichever
				// app is registered for web links.
				String url = "https://www.web.sampleapp.example/terms";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		version = findViewById(R.id.version);
		version.setText(R.string.version);
		privacy = findViewById(R.id.privacy);
		privacy.setText(R.string.privacy);
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://www.web.sampleapp.example/privacy";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		log_out = findViewById(R.id.logout);
		log_out.setText(R.string.logout);
		log_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ends the Facebook SDK login session before the local session is cleared and the
				// login screen is shown.
				LoginManager.getInstance().logOut();
				Intent intent = new Intent(PrivacyActivity.this, LoginActivity.class);
				// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
				// every activity above it is removed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				// The local session is cleared through Me before LoginActivity is started.
				new Me(PrivacyActivity.this).logOut();
				startActivity(intent);
				finish();
			}
		});
		contact = findViewById(R.id.contact);
		contact.setText(R.string.contact_us);
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to mail apps, and createChooser
				// below shows the picker every time instead of a saved default.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@sampleapp.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us));
				i.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(i, getString(R.string.send_email)));
			}
		});
		follow = findViewById(R.id.follow);
		follow.setText(R.string.follow);
		follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url = "https://www.facebook.com/sampleapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		follow_inst = findViewById(R.id.follow_inst);
		follow_inst.setText(R.string.follow_instagram);
		follow_inst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String url = "https://www.instagram.com/sampleapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		delete_account = findViewById(R.id.delete_account);
		delete_account.setText(R.string.delete_account);
		delete_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder;
				// The custom dialog theme is applied only on API 21 and above; older devices get
				// the default builder theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder = new AlertDialog.Builder(PrivacyActivity.this, R.style.MyAlertDialogTheme);
				} else {
					builder = new AlertDialog.Builder(PrivacyActivity.this);
				}
				builder.setTitle(getResources().getString(R.string.delete_account_header))
						.setMessage(getResources().getString(R.string.delete_account_message))
						.setPositiveButton(R.string.delete_account_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LoginManager.getInstance().logOut();
								Me me = new Me(PrivacyActivity.this);
								// The user id is read from the stored user here, before me.logOut
								// below clears that data, so the delete request still gets a real
								// id.
								String userId = me.loadMe().get_id();
								DeleteRequest deleteRequest = new DeleteRequest(PrivacyActivity.this, userId);
								deleteRequest.makeRequest();
								Intent intent = new Intent(PrivacyActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// The screen is finished before LoginActivity starts, so back
								// navigation cannot return to a deleted account's settings.
								finish();
								me.logOut();
								startActivity(intent);
							}
						})
						.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
							// The body is empty because AlertDialog already dismisses itself on
							// any button click, leaving the account untouched.
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				// Styling runs only after show(), because the dialog's title, message and button
				// views do not exist until then; title and message are null-checked in case the
				// layout lacks them.
				TextView tv = dialog.findViewById(android.R.id.title);
				if (tv != null) {
					tv.setTextSize(18f);
				}
				tv = dialog.findViewById(android.R.id.message);
				if (tv != null) {
					tv.setTextSize(18f);
					tv.setTextColor(Color.parseColor("#424242"));
				}
				// android.R.id.button1 is the positive (delete) button and button3 is the neutral
				// (back) button.
				Button button = dialog.findViewById(android.R.id.button1);
				button.setTextSize(17f);
				button = dialog.findViewById(android.R.id.button3);
				button.setTextSize(17f);

				// Replaces the window's own background with transparency, so only the dialog
				// layout's background is drawn.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});
		share = findViewById(R.id.share);
		share.setText(R.string.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://www.facebook.com/sharer.php?u=https://www.sampleapp.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		recommend = findViewById(R.id.recommend);
		recommend.setText(R.string.recommand);
		recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ShareCompat builds an ACTION_SEND intent carrying the store links as plain
				// message text.
				Intent intent = ShareCompat.IntentBuilder.from(PrivacyActivity.this)
						.setType("text/html")
						.setText("Sampleapp is available on Google Play and App Store " +
								"              https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles " +
								"              https://itunes.apple.com/us/app/sampleapp/idAPP_STORE_ID?ls=1&mt=8")
						.getIntent();
				// The intent is started only when some app can handle it, which avoids
				// ActivityNotFoundException on devices without a share target.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			}
		});
		about_app = findViewById(R.id.about_app);
		about_app.setText(R.string.about_app);
		about_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PrivacyActivity.this, ActivityAboutApp.class);
				startActivity(intent);
			}
		});
		review = findViewById(R.id.rate);
		review.setText(R.string.rate_settings);
		review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		ImageButton facebook = findViewById(R.id.buttonFacebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://www.facebook.com/sampleapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		ImageButton play = findViewById(R.id.buttonPlay);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://youtu.be/SAMPLE_VIDEO_ID";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		ImageButton twitter = findViewById(R.id.buttonTwitter);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://www.twitter.com/sampleapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		ImageButton instagram = findViewById(R.id.buttonInstagram);
		instagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://www.instagram.com/sampleapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		ImageButton icon = findViewById(R.id.buttonIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://www.sampleapp.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		Button btn = findViewById(R.id.saveBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Despite the button's id, nothing is saved; the click only closes the screen.
				finish();
			}
		});
		// Keeps the soft keyboard hidden when the screen opens, even if a focusable view is in the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		// The views are declared final so the anonymous response listener below can set their
		// text.
		final TextView lbltitle = findViewById(R.id.title);
		final TextView lbltitle1 = findViewById(R.id.title1);
		final TextView lbltitle2 = findViewById(R.id.title2);
		final TextView lbltitle3 = findViewById(R.id.title3);
		final TextView lbltitle4 = findViewById(R.id.title4);
		final TextView lbltitle5 = findViewById(R.id.title5);
		final TextView lbltitle6 = findViewById(R.id.title6);
		final TextView lbltitle7 = findViewById(R.id.title7);
		final TextView lbltitle8 = findViewById(R.id.title8);
		final TextView lbltitle9 = findViewById(R.id.title9);
		final TextView lbltitle10 = findViewById(R.id.title10);
		final TextView lbltitle11 = findViewById(R.id.title11);
		final TextView lbltitle12 = findViewById(R.id.title12);
		final TextView lbltitle13 = findViewById(R.id.title13);

		OkHttpClient client = new OkHttpClient();
		JSONObject jsonObject = new JSONObject();


		// Id of the privacy document for the device language
		String id;

		// getLanguage returns a lowercase ISO 639 code, and every branch assigns id, so id is
		// definitely assigned before the URL is built. Example: a Slovak device reports "sk",
		// fails the "cs" test, matches the next one and gets the same id as Czech. An English
		// device matches no test and takes the final else value.
		if ( String.valueOf(Locale.getDefault().getLanguage()).equals("cs") ) {
			id = "5ed24f597c213e044cc020c1";
		}else{
			if ( String.valueOf(Locale.getDefault().getLanguage()).equals("sk") ) {
				id = "5ed24f597c213e044cc020c1";
			}else{

				if ( String.valueOf(Locale.getDefault().getLanguage()).equals("de") ) {
					id = "5ed24f597c213e044cc020c2";
				}else{

					if ( String.valueOf(Locale.getDefault().getLanguage()).equals("pl") ) {
						id = "5ed24f597c213e044cc020c8";
					}else{

						if ( String.valueOf(Locale.getDefault().getLanguage()).equals("it") ) {
							id = "5ed24f597c213e044cc020c8";
						}else{

							if ( String.valueOf(Locale.getDefault().getLanguage()).equals("es") ) {
								id = "5ed24f597c213e044cc020c4";
							}else{

								if ( String.valueOf(Locale.getDefault().getLanguage()).equals("pt") ) {
									id = "5ed24f597c213e044cc020c5";
								}else{

									if ( String.valueOf(Locale.getDefault().getLanguage()).equals("fr") ) {
										id = "5ed24f597c213e044cc020c3";
									}else{

										if ( String.valueOf(Locale.getDefault().getLanguage()).equals("hu") ) {
											id = "5ed24f597c213e044cc020c8";
										}else{

											if ( String.valueOf(Locale.getDefault().getLanguage()).equals("hr") ) {
												id = "5ed24f597c213e044cc020c8";
											}else{

												if ( String.valueOf(Locale.getDefault().getLanguage()).equals("bg") ) {
													id = "5ed24f597c213e044cc020c8";
												}else{

													if ( String.valueOf(Locale.getDefault().getLanguage()).equals("fi") ) {
														id = "5ed24f597c213e044cc020c8";
													}else{

														if ( String.valueOf(Locale.getDefault().getLanguage()).equals("da") ) {
															id = "5ed24f597c213e044cc020c8";
														}else{

															if ( String.valueOf(Locale.getDefault().getLanguage()).equals("zh") ) {
																id = "5ed24f597c213e044cc020c8";
															}else{

																if ( String.valueOf(Locale.getDefault().getLanguage()).equals("vi") ) {
																	id = "5ed24f597c213e044cc020c8";
																}else{

																	if ( String.valueOf(Locale.getDefault().getLanguage()).equals("th") ) {
																		id = "5ed24f597c213e044cc020c8";
																	}else{

																		if ( String.valueOf(Locale.getDefault().getLanguage()).equals("ja") ) {
																			id = "5ed24f597c213e044cc020c8";
																		}else{

																			// Java reports Hebrew as "iw" and Indonesian as
																			// "in", its legacy codes, so those are the values
																			// tested here.
																			if ( String.valueOf(Locale.getDefault().getLanguage()).equals("iw") ) {
																				id = "5ed24f597c213e044cc020c8";
																			}else{

																				if ( String.valueOf(Locale.getDefault().getLanguage()).equals("in") ) {
																					id = "5ed24f597c213e044cc020c8";
																				}else{

																					if ( String.valueOf(Locale.getDefault().getLanguage()).equals("th") ) {
																						id = "5ed24f597c213e044cc020c8";
																					}else{

																						if ( String.valueOf(Locale.getDefault().getLanguage()).equals("ir") ) {
																							id = "5ed24f597c213e044cc020c8";
																						}else{

																							// Russian is the last language with its own id;
																							// German, Spanish, Portuguese and French are the
																							// others that do not share the default.
																							if ( String.valueOf(Locale.getDefault().getLanguage()).equals("ru") ) {
																								id = "5ed24f597c213e044cc020c6";
																							}else{
																								// Default for any language not tested above; many of
																								// the listed languages map to this same value.
																								id = "5ed24f597c213e044cc020c8";
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}


		// A new Volley queue is created every time the activity is created, and stopped once its
		// request has finished.
		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		// Volley calls the finished listener after success, error or cancellation, so the queue's
		// threads are stopped in every case.
		queue.addRequestFinishedListener(finished -> queue.stop());
		// BASE_URL is joined to the path with no separator, so it has to end with a slash for the
		// URL to be well formed.
		String url = Me.BASE_URL + "api/user/user/privacy?_id=" + id;
		// Volley delivers both callbacks on the main thread, which is why the listener can set
		// view text directly.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// If the reply has no "data" key, nothing happens and the title views keep the
				// text from the layout.
				if (response.has("data")) {
					try {
						JSONObject data = response.getJSONObject("data");
						// getString throws when "_id" is missing; the catch below then skips every
						// setText, so the screen stays unchanged.
						String _id = data.getString("_id");

						String title1 = null;
						// A missing title key becomes an empty string, so that view is cleared
						// rather than left with its layout text.
						if (data.has("title1")) {
							title1 = data.getString("title1");
						} else {
							title1 = "";
						}
						String title2 = null;
						if (data.has("title2")) {
							title2 = data.getString("title2");
						} else {
							title2 = "";
						}
						String title3 = null;
						if (data.has("title3")) {
							title3 = data.getString("title3");
						} else {
							title3 = "";
						}
						String title4 = null;
						if (data.has("title4")) {
							title4 = data.getString("title4");
						} else {
							title4 = "";
						}
						String title5 = null;
						if (data.has("title5")) {
							title5 = data.getString("title5");
						} else {
							title5 = "";
						}
						String title6 = null;
						if (data.has("title6")) {
							title6 = data.getString("title6");
						} else {
							title6 = "";
						}
						String title7 = null;
						if (data.has("title7")) {
							title7 = data.getString("title7");
						} else {
							title7 = "";
						}
						String title8 = null;
						if (data.has("title8")) {
							title8 = data.getString("title8");
						} else {
							title8 = "";
						}
						String title9 = null;
						if (data.has("title9")) {
							title9 = data.getString("title9");
						} else {
							title9 = "";
						}
						String title10 = null;
						if (data.has("title10")) {
							title10 = data.getString("title10");
						} else {
							title10 = "";
						}
						String title11 = null;
						if (data.has("title11")) {
							title11 = data.getString("title11");
						} else {
							title11 = "";
						}
						String title12 = null;
						if (data.has("title12")) {
							title12 = data.getString("title12");
						} else {
							title12 = "";
						}
						String title13 = null;
						if (data.has("title13")) {
							title13 = data.getString("title13");
						} else {
							title13 = "";
						}


						// All thirteen values are read before any view is touched, so a parse
						// failure above leaves every view as it was. The heading comes from a
						// local string resource, not from the server.
						lbltitle.setText(R.string.privacy);
						lbltitle1.setText(title1);
						lbltitle2.setText(title2);
						lbltitle3.setText(title3);
						lbltitle4.setText(title4);
						lbltitle5.setText(title5);
						lbltitle6.setText(title6);
						lbltitle7.setText(title7);
						lbltitle8.setText(title8);
						lbltitle9.setText(title9);
						lbltitle10.setText(title10);
						lbltitle11.setText(title11);
						lbltitle12.setText(title12);
						lbltitle13.setText(title13);


					} catch (Exception e) {
						// Parse errors are only logged; the user sees no message.
						e.printStackTrace();
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors are only logged, and the title views keep their layout
				// text.
				error.printStackTrace();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				String token = new Me(getApplicationContext()).loadToken();
				headers.put("Authorization", token);
				return headers;
			}
		};

		// Adding the request starts dispatch; the finished listener was registered first so that
		// it catches this request's end.
		queue.add(jsonObjectRequest);





	}

	/**
	 * Runs the network call on an AsyncTask worker thread. The id argument goes into the query
	 * string, and the JSON body carries its own fixed "_id" value.
	 */
	public void getDistance(final String id) {
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... voids) {
				OkHttpClient client = new OkHttpClient();
				JSONObject jsonObject = new JSONObject();

				FormBody.Builder builder = new FormBody.Builder();
				RequestBody formBody = builder.build();
				try {
					jsonObject.put("_id", "5ed250787c213e044cc020f4");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Serializes the JSON object as the UTF-8 POST body; OkHttp 3 takes the media type
				// as the first argument.
				RequestBody jsondata = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
				Request request = new Request.Builder().addHeader("Authorization", new Me(PrivacyActivity.this).loadToken()).post(jsondata).url(Me.BASE_URL + "api/user/distance?_id=" + id).build();
				try {
					// execute() blocks until the reply arrives, which is allowed here because
					// doInBackground runs off the main thread.
					okhttp3.Response response = client.newCall(request).execute();
					// string() reads the whole body into memory and closes it, so the body can be
					// read only once.
					String string = response.body().string();
					JSONObject object = new JSONObject(string);

					// getInt throws if a key is missing or not numeric; the catch below only logs,
					// and the call ends with no result.
					Integer distance = object.getInt("distance");
					Integer number1 = object.getInt("number1");
					Integer number2 = object.getInt("number2");
					Integer number3 = object.getInt("number3");


				} catch (Exception e) {
					e.printStackTrace();
				}
				// The task's result type is Void, so null is the only value it can return.
				return null;
			}
		}.execute();
	}

	private void makeToast(final String message) {
		// runOnUiThread runs the toast at once when called on the UI thread and posts it there
		// otherwise, so background code can call this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(PrivacyActivity.this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity directly instead of calling super.onBackPressed().
		PrivacyActivity.this.finish();
	}
}
