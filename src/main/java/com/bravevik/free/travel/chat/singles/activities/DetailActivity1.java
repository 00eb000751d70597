/*
 * Shows another user's profile, built from values passed as Intent extras: a photo slider, text
 * sections that are hidden when empty, and a location line with a distance label. A background
 * AsyncTask posts to the distance endpoint with the stored token. It hands the kilometre value and
 * three integers to setDist, which writes them into labels on the UI thread. The save button sends
 * a visit message with both users' ids and names over a Socket.IO connection and closes the
 * screen. The block button sends a BlockRequest and flips its label from the isBLocked flag, which
 * starts from the stored block list.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.requests.BlockRequest;
import com.bravevik.free.travel.chat.singles.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives for one profile view; its socket and block flag are shared between onCreate and the two
 * click listeners.
 */
public class DetailActivity1 extends AppCompatActivity {

    /**
     * Holds one slide per non-empty picture extra; the first slide is always present, either the
     * picture or a gender placeholder.
     */
    private SliderLayout mDemoSlider;
    private String id;
    /**
     * True when this profile's id is in my stored block list; after that it is toggled locally on
     * every block tap.
     */
    private Boolean isBLocked;
    /**
     * These four labels are looked up in onCreate and written only by setDist, once the distance
     * request returns.
     */
    private TextView distance;
    private TextView number1Lbl;
    private TextView number2Lbl;
    private TextView number3Lbl;
    /**
     * Filled on each save tap from the stored profile and the intent, then copied into the visit
     * message.
     */
    private String myId;
    private String userid;
    private String username;
    private String recipientname;
    private Socket socket;
    public DetailActivity1() {
        {
            try {
                // Runs from the constructor, so the socket exists before onCreate; if the
                // URI fails to parse, the field stays null.
                socket = IO.socket(Me.BASE_URL);
            } catch (URISyntaxException e) {
                Log.d("myTag", e.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_1);

        Intent intent = getIntent(); // gets the previously created intent
        // Every extra uses the same class-name prefix; the picture, text, location and latitude
        // extras must be non-null (possibly empty), since equals is called on each below.
        final String name = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.name");
        String picture = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.picture");
        String picture1 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.picture1");
        String picture2 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.picture2");
        String picture3 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.picture3");
        String picture4 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.picture4");
        String about = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.about");
        String work = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.work");
        String hobbies = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.hobbies");
        String androidId = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.androidID");
        String iosId = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.iosID");
        String latitude = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.latitude");
        String education = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.education");
        id = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.id");
        final String birthday = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.birthday");
        String online = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.online");
        // Bundle.getBoolean returns false when the key is absent, which selects the female
        // placeholder further down.
        Boolean gender = getIntent().getExtras().getBoolean("com.bravevik.free.travel.chat.singles.DetailActivity1.gender");

        mDemoSlider = findViewById(R.id.slider);
        // Each slide's bundle gets an "extra" tag with the number of its source extra: "0" for the
        // main picture or placeholder.
        if(!picture.equals("")) {
            DefaultSliderView sliderView = new DefaultSliderView(this);
            sliderView.image(picture).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "0");
            mDemoSlider.addSlider(sliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        } else {
            DefaultSliderView sliderView = new DefaultSliderView(this);
            // The placeholder drawable uses Fit, while real photos use CenterCrop.
            sliderView.image(gender ? R.drawable.placeholder_male : R.drawable.placeholder_female).setScaleType(BaseSliderView.ScaleType.Fit);
            sliderView.bundle(new Bundle());
            sliderView.getBundle()
                    .putString("extra", "0");
            mDemoSlider.addSlider(sliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        // Slides 1 to 4 are added only for non-empty URLs, so a tag can skip numbers: with
        // picture1 empty and picture2 set, the second slide carries "2".
        if(!picture1.equals("")) {
            DefaultSliderView sliderView1 = new DefaultSliderView(this);
            sliderView1.image(picture1).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView1.bundle(new Bundle());
            sliderView1.getBundle().putString("extra", 1 + "");
            mDemoSlider.addSlider(sliderView1);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if(!picture2.equals("")) {
            DefaultSliderView sliderView2 = new DefaultSliderView(this);
            sliderView2.image(picture2).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView2.bundle(new Bundle());
            sliderView2.getBundle().putString("extra", 2 + "");
            mDemoSlider.addSlider(sliderView2);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if(!picture3.equals("")) {
            DefaultSliderView sliderView3 = new DefaultSliderView(this);
            sliderView3.image(picture3).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView3.bundle(new Bundle());
            sliderView3.getBundle().putString("extra", 3 + "");
            mDemoSlider.addSlider(sliderView3);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if(!picture4.equals("")) {
            DefaultSliderView sliderView4 = new DefaultSliderView(this);
            sliderView4.image(picture4).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView4.bundle(new Bundle());
            sliderView4.getBundle().putString("extra", 4 + "");
            mDemoSlider.addSlider(sliderView4);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        // Indicators are set after all slides are added, and auto-cycling is stopped so the user
        // swipes through the photos by hand.
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        mDemoSlider.stopAutoCycle();

        // True only when the main slide is the sole slide; that case switches to the second
        // indicator view.
        if(picture1.equals("") && picture2.equals("") && picture3.equals("") && picture4.equals("")) {
            mDemoSlider.stopAutoCycle();
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator2));

            // a single picture: disable the page transition animation
            mDemoSlider.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {

                }
            });
        }

        // Starts the network task before the labels below are looked up. This is fine because
        // setDist writes them inside a runnable posted to the UI thread, and that runnable cannot
        // run until this onCreate has returned.
        getDistance(id);

        distance = findViewById(R.id.distance);

        number1Lbl = findViewById(R.id.number1);
        number2Lbl = findViewById(R.id.number2);
        number3Lbl = findViewById(R.id.number3);

        TextView nameView = findViewById(R.id.name);
        TextView aboutView = findViewById(R.id.about);
        TextView workView = findViewById(R.id.work);
        TextView educationView = findViewById(R.id.education);
        TextView hobbiesView = findViewById(R.id.hobbies);
        TextView locationView = findViewById(R.id.location);

        LinearLayout aboutLayout = findViewById(R.id.about_layout);
        TextView aboutIcon = findViewById(R.id.about_icon);
        TextView aboutHeader = findViewById(R.id.about_header);
        // Each optional section hides its container, icon and header together when the text is
        // empty; the text is still assigned below either way.
        if(about.equals("")) {
            aboutLayout.setVisibility(View.GONE);
            aboutIcon.setVisibility(View.GONE);
            aboutHeader.setVisibility(View.GONE);
        }

        LinearLayout professionLayout = findViewById(R.id.profession_layout);
        TextView professionIcon = findViewById(R.id.profession_icon);
        TextView professionHeader = findViewById(R.id.profession_header);
        if(work.equals("")) {
            professionLayout.setVisibility(View.GONE);
            professionIcon.setVisibility(View.GONE);
            professionHeader.setVisibility(View.GONE);
        }

        LinearLayout interestLayout = findViewById(R.id.interest_layout);
        TextView interestIcon = findViewById(R.id.interest_icon);
        TextView interestHeader = findViewById(R.id.interest_header);
        if(hobbies.equals("")) {
            interestLayout.setVisibility(View.GONE);
            interestIcon.setVisibility(View.GONE);
            interestHeader.setVisibility(View.GONE);
        }

        LinearLayout schoolLayout = findViewById(R.id.school_layout);
        TextView schoolIcon = findViewById(R.id.school_icon);
        TextView schoolHeader = findViewById(R.id.school_header);
        if(education.equals("")) {
            schoolLayout.setVisibility(View.GONE);
            schoolIcon.setVisibility(View.GONE);
            schoolHeader.setVisibility(View.GONE);
        }

        aboutView.setText(about);
        workView.setText(work);
        educationView.setText(education);
        hobbiesView.setText(hobbies);

        String location = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.location");

        // Loads my own stored profile; its location and block list decide what this screen shows.
        Me me = new Me(getApplicationContext());
        String myLocation = me.loadMe().getLocation();

        // The location and distance are hidden if either side has no location yet (empty or
        // "Loading...") or the latitude extra is "50". Otherwise the location gets the "around"
        // suffix, and the distance text arrives later from setDist.
        if(latitude.equals("50") || location.equals("") || location.equals("Loading...") || myLocation.equals("") || myLocation.equals("Loading...")) {
            locationView.setText("");
            locationView.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
        } else {
            locationView.setText(location + " " + getResources().getString(R.string.around));
            distance.setVisibility(View.VISIBLE);
        }

        nameView.setText(name);

        // birthday is a unix timestamp in seconds; the age is computed but not shown
        try {
            // A null or non-numeric birthday throws here and is caught below, leaving the name as
            // already set.
            Long timestamp = Long.parseLong(birthday);
            Date birthDate = new Date(timestamp * 1000L);
            // The year, month and day come from the default time zone, so a timestamp near
            // midnight UTC can land on a neighbouring day.
            String year = new SimpleDateFormat("yyyy").format(birthDate);
            String month = new SimpleDateFormat("MM").format(birthDate);
            String day = new SimpleDateFormat("dd").format(birthDate);
            Years.yearsBetween(new LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)), new LocalDate());
            nameView.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends a visit notice to the shown user and leaves the screen.
        Button saveBtn = findViewById(R.id.saveBtn_detail);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (socket == null) {
                    try {
                        // The socket built in the constructor is reused, so repeated taps open no
                        // further connections.
                        socket = IO.socket(Me.BASE_URL);
                    } catch (URISyntaxException e) {
                        Log.d("myTag", e.getMessage());
                    }
                }

                // connect is called on every tap, before the message is built and emitted.
                socket.connect();

                // The time field is milliseconds since the epoch from the device clock.
                Date date = new Date();
                long time = date.getTime();

                Me me = new Me(DetailActivity1.this);
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();

                // The recipient is read again from the intent with the same key as the id field,
                // so it matches the profile being shown.
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity1.name");

                JSONObject jsonMessage = new JSONObject();

                try {
                    jsonMessage.put("user", myId);
                    jsonMessage.put("recipient", userid);
                    jsonMessage.put("username", username);
                    jsonMessage.put("recipientname", recipientname);
                    jsonMessage.put("time", time);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // makeToast posts to the UI thread; the emit below still runs with whatever
                    // keys were already put.
                    makeToast("something went wrong");
                }

                socket.emit("client-visit:message", jsonMessage);
                // Closes the screen straight after the emit.
                finish();
            }
            });

        // Linear scan of my block list; any match sets the flag, so duplicate entries change
        // nothing.
        Boolean block = false;

        List<String> blockList = me.loadMe().getBlock();

        for (int i = 0; i < blockList.size(); i++) {
            if(blockList.get(i).equals(id)) {
                block = true;
            }
        }

        final String unblock = getResources().getString(R.string.unblock);
        final String blockStr = getResources().getString(R.string.block);

        isBLocked = block;

        Button blockBtn = findViewById(R.id.block);
        // The initial label is taken from the stored list: a blocked profile shows the unblock
        // text.
        blockBtn.setText(block ? unblock : blockStr);
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Me me = new Me(DetailActivity1.this);
                String myId = me.loadMe().get_id();

                // The same request is built for both block and unblock; it uses my stored id and
                // this profile's id.
                BlockRequest p = new BlockRequest(DetailActivity1.this, myId, id);
                p.makeRequest();

                Button block = findViewById(R.id.block);
                // The label flips from the local flag as soon as makeRequest returns, not from any
                // reply.
                isBLocked = !isBLocked;
                block.setText(isBLocked ? unblock : blockStr);
            }
        });
    }

    /**
     * Fetches the distance to the given user on a background thread and passes the parsed values
     * to setDist.
     */
    public void getDistance(final String id) {
        AsyncTask<String,Void,Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                // A new OkHttpClient is created on each call.
                OkHttpClient mClient = new OkHttpClient();

                JSONObject json = new JSONObject();
                FormBody formBody = new FormBody.Builder()
                        .build();
                try {
                    // The JSON body carries my stored id and the target id; the target id is also
                    // sent in the query string.
                    json.put("_id", (new Me(DetailActivity1.this)).loadId());
                    json.put("target", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString());

                // The Authorization header is the stored token as loaded, with no prefix added
                // here.
                Request request = new Request.Builder()
                        .addHeader("Authorization", (new Me(DetailActivity1.this)).loadToken())
                        .post(body)
                        .url(Me.BASE_URL + "api/user/distance?_id=" + id)
                        .build();

                try {
                    // A synchronous execute is acceptable because doInBackground runs off the main
                    // thread.
                    Response response = mClient.newCall(request).execute();
                    // A failed call, a bad body or any missing key throws and is caught below,
                    // leaving the four labels with their layout text.
                    JSONObject j = new JSONObject(response.body().string());
                    Integer distance = j.getInt("distance");
                    Integer number1 = j.getInt("number1");
                    Integer number2 = j.getInt("number2");
                    Integer number3 = j.getInt("number3");

                    // Integer division treats the distance as metres and truncates it: 2500 gives
                    // 2 km, and 999 gives 0 km.
                    int km = distance/1000;
                    // Called from the background thread; setDist moves the view updates onto the
                    // UI thread.
                    setDist(km, number1, number2, number3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
        task.execute();
    }

    /**
     * Can be called from any thread, because the toast is built inside a runnable on the UI
     * thread.
     */
    private void makeToast(final String s) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DetailActivity1.this, s, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the values for display; for example km 2 and number1 75 give "2 <km string>" and
     * "<number1 string>: 75 %".
     */
    private void setDist(final int km, final int number1, final int number2, final int number3) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each value is joined to its localized string resource, so the wording follows
                // the app's string resources and only the numbers come from the server.
                distance.setText(km + " " + getResources().getString(R.string.km_detail));
                number1Lbl.setText(getResources().getString(R.string.number1) + ": " + number1 + " %");
                number2Lbl.setText(getResources().getString(R.string.number2) + ": " + number2 + " %");
                number3Lbl.setText(getResources().getString(R.string.number3) + ": " + number3 + " %");
            }
        });
    }
}
