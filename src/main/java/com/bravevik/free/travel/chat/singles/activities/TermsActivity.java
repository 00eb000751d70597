/*
 * Builds a settings and terms screen: onCreate loads the stored profile through Me, gives each
 * text row and icon button its label and click action (opening a web page, composing an email,
 * sharing text, signing out, or deleting the account after a confirmation dialog), then fetches
 * terms text for the device language and fills the title views when the reply arrives. The fetch
 * is a Volley GET whose headers carry the token from Me. Volley delivers its callbacks on the main
 * thread, so they set view text directly. getDistance runs a blocking OkHttp POST on an AsyncTask
 * worker thread and parses four integers from the reply.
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

public class TermsActivity extends AppCompatActivity {

    public Context context;
    /**
     * Row views looked up by id in onCreate; each gets its label from a string resource and its
     * own click action there.
     */
    TextView follow;
    TextView terms;
    TextView version;
    TextView privacy;
    TextView log_out;
    TextView contact;
    TextView share;
    TextView recommend;
    TextView about_app;
    TextView follow_inst;
    TextView delete_account;
    TextView review;
    /**
     * Profile read from Me's storage when onCreate starts.
     */
    private People people;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads Joda-Time's time zone data with this context before any Joda date code runs in the
        // app.
        JodaTimeAndroid.init(this);

        setContentView(R.layout.activity_terms);

        // ButterKnife.bind must come after setContentView, because binding looks views up in the
        // inflated layout.
        ButterKnife.bind(this);

        // Me is built on the application context here, so it holds no reference to this activity.
        Me me = new Me(this.getApplicationContext());
        people = me.loadMe();

        terms = findViewById(R.id.terms);
        terms.setText(R.string.terms_conditions);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in whatever app handles web links.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.web.sampleapp.example/terms"));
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
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.web.sampleapp.example/privacy"));
                startActivity(i);
            }
        });

        log_out = findViewById(R.id.logout);
        log_out.setText(R.string.logout);
        log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out order: end the Facebook SDK session, clear the app's own session
                // through Me.logOut(), then open LoginActivity. FLAG_ACTIVITY_CLEAR_TOP removes
                // any activities stacked above an existing LoginActivity in the task. Calling
                // finish() before startActivity is allowed, because finish only schedules this
                // activity's destruction.
                LoginManager.getInstance().logOut();
                Intent intent = new Intent(TermsActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                Me me = new Me(TermsActivity.this);
                me.logOut();
                startActivity(intent);
                finish();
            }
        });

        contact = findViewById(R.id.contact);
        contact.setText(R.string.contact_us);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent message = new Intent(android.content.Intent.ACTION_SEND);
                // The "message/rfc822" type narrows the chooser to apps that handle email.
                // EXTRA_EMAIL takes a String array, not a single String. The subject reuses the
                // row's own label and the body starts empty.
                message.setType("message/rfc822");
                message.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@sampleapp.example"});
                message.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contact_us));
                message.putExtra(android.content.Intent.EXTRA_TEXT, "");

                // createChooser shows the app picker every time, even when one email app is set as
                // default.
                startActivity(Intent.createChooser(message, getString(R.string.send_email)));
            }
        });

        follow = findViewById(R.id.follow);
        follow.setText(R.string.follow);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Facebook page in the Facebook app or a browser, whichever handles the
                // link.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp"));
                startActivity(i);
            }
        });

        follow_inst = findViewById(R.id.follow_inst);
        follow_inst.setText(R.string.follow_instagram);
        follow_inst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sampleapp"));
                startActivity(i);
            }
        });

        delete_account = findViewById(R.id.delete_account);
        delete_account.setText(R.string.delete_account);
        delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder;
                // From Lollipop on, the dialog uses the app's MyAlertDialogTheme; older versions
                // use the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(TermsActivity.this, R.style.MyAlertDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(TermsActivity.this);
                }
                builder.setTitle(getResources().getString(R.string.delete_account_header))
                        .setMessage(getResources().getString(R.string.delete_account_message))
                        .setPositiveButton(R.string.delete_account_button, new DialogInterface.OnClickListener() {
                            // Deletion path: end the Facebook session, read the user id from the
                            // stored profile, send it with DeleteRequest.makeRequest(), then
                            // finish, clear the local session and open the login screen. The id is
                            // read before me.logOut() runs, so the request uses the profile that
                            // is stored at that moment.
                            public void onClick(DialogInterface dialog, int which) {
                                LoginManager.getInstance().logOut();
                                Me me = new Me(TermsActivity.this);
                                String _id = me.loadMe().get_id();
                                DeleteRequest deleteRequest = new DeleteRequest(TermsActivity.this, _id);

                                deleteRequest.makeRequest();
                                Intent intent = new Intent(TermsActivity.this , LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                                me.logOut();
                                startActivity(intent);
                            }
                        })
                        .setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                            // AlertDialog dismisses itself on any button click, so this empty
                            // handler only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                //Do nothing!
                            }
                        });

                // The styling below has to come after show(), because the title, message and
                // button views exist only once show() has built the dialog. findViewById called
                // before show() would return null.
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView textView = dialog.findViewById(android.R.id.title);
                if(textView != null) {
                    // setTextSize(float) uses sp units, so 18 here scales with the user's font
                    // size setting.
                    textView.setTextSize(18);
                }
                TextView text = dialog.findViewById(android.R.id.message);
                if(text != null) {
                    text.setTextSize(18);
                    text.setTextColor(Color.parseColor("#424242"));
                }
                // button1 is the positive (delete) button and button3 the neutral (back) button
                // set on the builder above.
                Button buttonPositive = dialog.findViewById(android.R.id.button1);
                buttonPositive.setTextSize(17);
                Button buttonNeutral = dialog.findViewById(android.R.id.button3);
                buttonNeutral.setTextSize(17);

                // A transparent window background removes the default window frame, so only the
                // dialog's own themed background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        share = findViewById(R.id.share);
        share.setText(R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Facebook's web share page with the app's website given as the link to
                // share.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer.php?u=https://www.sampleapp.example"));
                startActivity(i);
            }
        });

        recommend = findViewById(R.id.recommend);
        recommend.setText(R.string.recommand);
        recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the content to share
                String mimeType = "text/html";
                // The extra spaces inside these literals become part of the shared text.
                // ShareCompat turns the type and text into an ACTION_SEND intent with the text in
                // EXTRA_TEXT.
                String content = "SampleApp is available on Google Play and App Store " +
                        "              https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles " +
                        "              https://itunes.apple.com/us/app/sampleapp/id0000000000?ls=1&mt=8";

                // create an intent builder
                ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(TermsActivity.this)
                        .setType(mimeType).setText(content);

                // get the intent from the builder
                Intent intent = intentBuilder.getIntent();

                // verify the intent will resolve to at least one activity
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
                // Opens the app's own about screen on top of this one.
                Intent intent = new Intent(TermsActivity.this, ActivityAboutApp.class);
                startActivity(intent);
            }
        });

        review = findViewById(R.id.rate);
        review.setText(R.string.rate_settings);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Play Store web link; Android may route it to the Play Store app instead of a
                // browser.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles"));
                startActivity(i);
            }
        });

        // Icon buttons, each opening an external page. The Facebook and Instagram icons open the
        // same pages as the follow rows above.
        ImageButton buttonFacebook = findViewById(R.id.buttonFacebook);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp"));
                startActivity(i);
            }
        });
        ImageButton buttonPlay = findViewById(R.id.buttonPlay);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/a_UXKbPtoSk"));
                startActivity(i);
            }
        });
        ImageButton buttonTwitter = findViewById(R.id.buttonTwitter);
        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/sampleapp"));
                startActivity(i);
            }
        });
        ImageButton buttonInstagram = findViewById(R.id.buttonInstagram);
        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sampleapp"));
                startActivity(i);
            }
        });
        ImageButton buttonIcon = findViewById(R.id.buttonIcon);
        buttonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sampleapp.example"));
                startActivity(i);
            }
        });

        // This button only closes the screen; its handler writes nothing anywhere.
        Button saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Header view plus thirteen text views for the terms. They are final so the anonymous
        // response listener below can capture them.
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

        final OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        // Every branch below reassigns this id, so this first value is never the one sent.
        // Example: a device language of "de" matches the third test and picks that branch's id.
        // "pl" and "it" pick the same id as the final else. "iw" and "in" are the legacy codes
        // that Locale.getLanguage() returns for Hebrew and Indonesian.
        String locale = "5ed250787c213e044cc020f0";

        // pick the id of the terms document for the device language
        if(String.valueOf(Locale.getDefault().getLanguage()).equals("cs")) {
            locale = "5ed250787c213e044cc020f0";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("sk")) {
            locale = "5ed250787c213e044cc020f0";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("de")) {
            locale = "5ed250787c213e044cc020f1";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("pl") || String.valueOf(Locale.getDefault().getLanguage()).equals("it")) {
            locale = "5ed250787c213e044cc020f6";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("es")) {
            locale = "5ed250787c213e044cc020f3";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("pt")) {
            locale = "5ed250787c213e044cc020f4";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("fr")) {
            locale = "5ed250787c213e044cc020f2";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("hu") || String.valueOf(Locale.getDefault().getLanguage()).equals("hr") || String.valueOf(Locale.getDefault().getLanguage()).equals("bg") || String.valueOf(Locale.getDefault().getLanguage()).equals("fi") || String.valueOf(Locale.getDefault().getLanguage()).equals("da") || String.valueOf(Locale.getDefault().getLanguage()).equals("zh")
                || String.valueOf(Locale.getDefault().getLanguage()).equals("vi") || String.valueOf(Locale.getDefault().getLanguage()).equals("th") || String.valueOf(Locale.getDefault().getLanguage()).equals("ja") || String.valueOf(Locale.getDefault().getLanguage()).equals("iw") || String.valueOf(Locale.getDefault().getLanguage()).equals("in") || String.valueOf(Locale.getDefault().getLanguage()).equals("th") || String.valueOf(Locale.getDefault().getLanguage()).equals("ir")) {
            locale = "5ed250787c213e044cc020f6";
        } else if(String.valueOf(Locale.getDefault().getLanguage()).equals("ru")) {
            locale = "5ed250787c213e044cc020f5";
        } else {
            locale = "5ed250787c213e044cc020f6";
        }

        // A new request queue is created each time onCreate runs, and stopped once its request has
        // finished.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.addRequestFinishedListener(finished -> queue.stop());

        // The chosen document id goes in the query string as _id. The ids in use contain only
        // letters and digits, so no URL encoding is needed.
        String url = Me.BASE_URL + "api/user/user/terms?_id=" + locale;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Without a "data" key, nothing happens and the views keep their layout
                        // text. getString("_id") throws if "_id" is missing, and control jumps to
                        // the catch block. Every setText call comes after all reads, so a failed
                        // read leaves all views unchanged.
                        if (response.has("data")) {
                            try {
                                JSONObject terms = response.getJSONObject("data");
                                String _id = terms.getString("_id");

                                // A missing titleN key gives an empty string, which clears that
                                // view. Example: data {"_id": "x", "title1": "A"} shows "A" in the
                                // first view and empties views 2 through 13.
                                String title1 = "";
                                if(terms.has("title1"))
                                {
                                    title1 = terms.getString("title1");
                                }
                                String title2 = "";
                                if(terms.has("title2"))
                                {
                                    title2 = terms.getString("title2");
                                }
                                String title3 = "";
                                if(terms.has("title3"))
                                {
                                    title3 = terms.getString("title3");
                                }
                                String title4 = "";
                                if(terms.has("title4"))
                                {
                                    title4 = terms.getString("title4");
                                }
                                String title5 = "";
                                if(terms.has("title5"))
                                {
                                    title5 = terms.getString("title5");
                                }
                                String title6 = "";
                                if(terms.has("title6"))
                                {
                                    title6 = terms.getString("title6");
                                }
                                String title7 = "";
                                if(terms.has("title7"))
                                {
                                    title7 = terms.getString("title7");
                                }
                                String title8 = "";
                                if(terms.has("title8"))
                                {
                                    title8 = terms.getString("title8");
                                }
                                String title9 = "";
                                if(terms.has("title9"))
                                {
                                    title9 = terms.getString("title9");
                                }
                                String title10 = "";
                                if(terms.has("title10"))
                                {
                                    title10 = terms.getString("title10");
                                }
                                String title11 = "";
                                if(terms.has("title11"))
                                {
                                    title11 = terms.getString("title11");
                                }
                                String title12 = "";
                                if(terms.has("title12"))
                                {
                                    title12 = terms.getString("title12");
                                }
                                String title13 = "";
                                if(terms.has("title13"))
                                {
                                    title13 = terms.getString("title13");
                                }

                                // The header takes its text from a local string resource, not from
                                // the server reply.
                                lbltitle.setText(R.string.terms_conditions);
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
                                // Parsing failures are only logged; the screen stays as it was.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //Failure Callback
                        error.printStackTrace();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Me me = new Me(TermsActivity.this.getApplicationContext());
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", me.loadToken());
                return headers;
            }
        };

        // Volley.newRequestQueue returns a queue that has already started, so adding the request
        // sends it right away.
        queue.add(jsObjRequest);
    }

    /**
     * Runs on an AsyncTask worker thread, because OkHttp's execute() blocks and Android forbids
     * network calls on the main thread. The id argument goes into the query string, while the JSON
     * body carries a fixed _id value.
     */
    public void getDistance(final String id) {

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {

                final OkHttpClient client = new OkHttpClient();
                JSONObject json = new JSONObject();
                RequestBody formBody = new FormBody.Builder().build();
                try {
                    json.put("_id", "5ed250787c213e044cc020f4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is sent as JSON encoded in UTF-8.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                // The Authorization header holds the stored token, read on the worker thread
                // through a new Me instance.
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(TermsActivity.this).loadToken())
                        .post(body)
                        .url(Me.BASE_URL + "api/user/distance?_id="+ id)
                        .build();

                try {
                    // execute() blocks until the reply arrives, and body().string() reads the
                    // whole body. Network failures, a body that is not JSON, or a missing or
                    // non-numeric field (getInt throws) all end in the catch block below.
                    okhttp3.Response response = client.newCall(request).execute();
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int distance = jsonObject.getInt("distance");
                    int number = jsonObject.getInt("number1");
                    int number2 = jsonObject.getInt("number2");
                    int number3 = jsonObject.getInt("number3");
                    int distanceInt = Integer.valueOf(distance);
                    int numberInt = Integer.valueOf(number);
                    int number2Int = Integer.valueOf(number2);
                    int number3Int = Integer.valueOf(number3);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Void result means nothing is passed on to onPostExecute.
                return null;
            }
        }.execute();
    }

    /**
     * Posts the toast through runOnUiThread, so background threads such as doInBackground can call
     * this. A toast has to be shown from the main thread.
     */
    private void makeToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TermsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Back finishes this screen, returning to whatever activity lies below it in the task.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
