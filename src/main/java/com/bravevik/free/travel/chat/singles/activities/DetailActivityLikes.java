/*
 * Shows another user's profile, built entirely from Intent extras: a photo slider, text sections
 * that are hidden when empty, location and distance, an online indicator, and buttons that send
 * reviews, block toggles and socket events. onCreate reads the extras, connects the socket created
 * in the instance initializer, builds the slides and views, and starts getDistance. getDistance
 * makes a background HTTP call and hands its numbers to setDist, which writes them on the UI
 * thread. The click listeners share the socket and the myId, username, userid and recipientname
 * fields, which are refilled on every click. The save, no and yes buttons each emit an event and
 * finish the activity, while the chat button emits and opens ChatActivity without finishing;
 * onDestroy disconnects the socket.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.requests.BlockRequest;
import com.bravevik.free.travel.chat.singles.requests.ReviewRequest;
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

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivityLikes extends AppCompatActivity {
    private SliderLayout mDemoSlider;
    public Context mContext;
    private People people;
    private String myname;
    private String recipientname;
    private String myId;
    private String userid;
    private String username;
    /**
     * Profile id read from the "id" extra in onCreate. The no, yes and block listeners use it as
     * the other party, and onCreate passes it to getDistance and checks it against the block list.
     */
    private String id;
    /**
     * Created once per instance by the initializer below. It stays null if the URI cannot be
     * parsed, which is why onDestroy checks for null before disconnecting.
     */
    private Socket socket;
    private Boolean isMale;
    /**
     * Block state shown on the block button. It starts as whether id appears in
     * loadMe().getBlock(), then flips locally on each click without waiting for the request's
     * outcome.
     */
    private Boolean isBLocked;
    private AdView mAdView;
    /**
     * Distance and percentage labels are looked up in onCreate and filled later by setDist once
     * the background distance request returns.
     */
    private TextView distance;
    private TextView number1Lbl;
    private TextView number2Lbl;
    private TextView number3Lbl;
    public ImageView mNotification;
    private String userios;

    {
        // The instance initializer runs before onCreate, so the socket already exists when
        // onCreate connects it. A URISyntaxException only writes a log line and leaves socket
        // null.
        try {
            socket = IO.socket(Me.BASE_URL);
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_likes);
        mContext = this;

        Intent intent = getIntent();
        // getStringExtra returns null for an absent key, and most of these values are later
        // compared with equals. The caller must therefore supply every string extra, with an empty
        // string meaning "no value".
        final String name = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.name");
        String picture = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.picture");
        final String picture1 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.picture1");
        final String picture2 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.picture2");
        final String picture3 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.picture3");
        final String picture4 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.picture4");
        final String about = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.about");
        final String work = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.work");
        final String hobbies = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.hobbies");
        final String education = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.education");
        id = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.id");
        final String birthday = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.birthday");
        final String online = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.online");
        // Bundle.getBoolean returns false when the key is absent, so a missing gender extra
        // selects the female placeholder below.
        final Boolean gender = getIntent().getExtras().getBoolean("com.bravevik.free.travel.chat.singles.DetailActivityLikes.gender");
        final String androidID = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.androidID");
        final String iosID = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.iosID");
        final String latitude = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.latitude");





        // Connected here so that emits from the click listeners go over an opened session;
        // onDestroy is the matching disconnect.
        socket.connect();

        mDemoSlider = findViewById(R.id.slider);

        // A first slide is always added: the main picture if its URL is non-empty, otherwise a
        // gender placeholder drawable scaled with Fit instead of CenterCrop. Each slide's bundle
        // stores its slot index as the "extra" string, 0 to 4.
        if (!picture.equals("")) {

            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(picture)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("extra", "0");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        } else {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);

            if (gender == true) {
                defaultSliderView
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit);


            } else if (gender == false) {
                defaultSliderView
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit);


            }

            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("extra", "0");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        // Slides 1 to 4 are added only for non-empty URLs, in order. For example, picture1 empty
        // and picture2 set gives two slides tagged "0" and "2", so the tags are not contiguous
        // positions.
        if (!picture1.equals("")) {

            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(picture1)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("extra", "1");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        if (!picture2.equals("")) {

            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(picture2)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("extra", "2");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        if (!picture3.equals("")) {

            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(picture3)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("extra", "3");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        if (!picture4.equals("")) {

            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(picture4)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("extra", "4");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }

        // Indicator and auto-cycle settings are applied after all slides are added, overriding the
        // per-slide setCustomIndicator calls above.
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        mDemoSlider.stopAutoCycle();

        // When all four extra pictures are empty there is exactly one slide. It gets the second
        // indicator view, and a transformer with an empty onTransform replaces the page animation.
        if (picture1.equals("") && picture2.equals("") && picture3.equals("") && picture4.equals("")) {
            mDemoSlider.stopAutoCycle();
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator2));
            mDemoSlider.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {

                }
            });
        }

        // Started before the labels are looked up. setDist posts through runOnUiThread from the
        // worker thread, and the posted runnable cannot run until onCreate returns, so the label
        // fields are assigned by then.
        getDistance(id);
        distance = findViewById(R.id.distance);
        number1Lbl = findViewById(R.id.number1);
        number2Lbl = findViewById(R.id.number2);
        number3Lbl = findViewById(R.id.number3);

        final TextView nameTxt = findViewById(R.id.name);
        TextView aboutTxt = findViewById(R.id.about);
        TextView workTxt = findViewById(R.id.work);
        TextView educationTxt = findViewById(R.id.education);
        TextView hobbiesTxt = findViewById(R.id.hobbies);
        mNotification = findViewById(R.id.notification);
        TextView locationTxt = findViewById(R.id.location);
        TextView ios = findViewById(R.id.ios_id);

        LinearLayout about_layout = findViewById(R.id.about_layout);
        TextView about_icon  = findViewById(R.id.about_icon);
        TextView about_header = findViewById(R.id.about_header);

        // Each section's layout, icon and header are hidden together when its text is empty. The
        // texts are still set below, so an empty section just stays invisible.
        if (about.equals("")){
            about_layout.setVisibility(View.GONE);
            about_icon.setVisibility(View.GONE);
            about_header.setVisibility(View.GONE);
        }

        LinearLayout profession_layout = findViewById(R.id.profession_layout);
        TextView profesion_icon  = findViewById(R.id.profession_icon);
        TextView profession_header = findViewById(R.id.profession_header);

        if (work.equals("")){
            profession_layout.setVisibility(View.GONE);
            profesion_icon.setVisibility(View.GONE);
            profession_header.setVisibility(View.GONE);
        }

        LinearLayout interest_layout = findViewById(R.id.interest_layout);
        TextView interest_icon  = findViewById(R.id.interest_icon);
        TextView interest_header = findViewById(R.id.interest_header);

        if (hobbies.equals("")){
            interest_layout.setVisibility(View.GONE);
            interest_icon.setVisibility(View.GONE);
            interest_header.setVisibility(View.GONE);
        }

        LinearLayout school_layout = findViewById(R.id.school_layout);
        TextView school_icon  = findViewById(R.id.school_icon);
        TextView school_header = findViewById(R.id.school_header);

        if (education.equals("")){
            school_layout.setVisibility(View.GONE);
            school_icon.setVisibility(View.GONE);
            school_header.setVisibility(View.GONE);
        }

        aboutTxt.setText(about);
        workTxt.setText(work);
        educationTxt.setText(education);
        hobbiesTxt.setText(hobbies);
        // The iOS id is written into a view that is immediately hidden; it is kept in the layout
        // but never shown.
        ios.setText(iosID);
        ios.setVisibility(View.GONE);

        final String location = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.location");

        Context ctx = getApplicationContext();

        Me me = new Me(ctx);
        String mylocation = me.loadMe().getLocation();

        // Location and distance are hidden when the latitude extra is the string "50", or when
        // either the other user's or the current user's location is empty or "Loading...".
        // Otherwise the location is shown followed by the "around" string, and the distance view
        // is made visible for setDist to fill.
        if(latitude.equals("50") || location.equals("")  || location.equals("Loading...") || mylocation.equals("")  || mylocation.equals("Loading...") ) {
            locationTxt.setText("");
            locationTxt.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
        }else {
            locationTxt.setText(location +" " +getResources().getString(R.string.around));
            distance.setVisibility(View.VISIBLE);

        }

        nameTxt.setText(name);

        // The birthday extra is taken as seconds since the epoch, multiplied by 1000 for Date,
        // formatted into year, month and day in the default time zone, and rebuilt as a Joda
        // LocalDate. A null or non-numeric birthday throws, and the exception is caught and
        // printed, leaving the name already set above.
        try {
            long milliSeconds = Long.valueOf(birthday) * 1000;
            java.util.Date date = new Date(milliSeconds);
            String year = new SimpleDateFormat("yyyy").format(date);
            String month = new SimpleDateFormat("MM").format(date);
            String day = new SimpleDateFormat("dd").format(date);

            LocalDate birthdate = new LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));            //Birth date

            LocalDate now = new LocalDate();  //Today's date

            Years targetage = Years.yearsBetween(birthdate, now);

            nameTxt.setText(name);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The online extra is compared in epoch seconds against now minus 30 minutes and now minus
        // 12 hours. With now at 1,000,000 s the thresholds are 998,200 and 956,800. An online
        // value of 999,000 shows online_1, 990,000 shows not_online_1, and 950,000 hides the icon.
        // The comparisons are strict, so exactly 998,200 falls to not_online_1.
        DateTime time = DateTime.now();

        DateTime thirtyMinutesAgo = time.minusMinutes(30);
        DateTime twelveHoursAgo = time.minusMinutes(720);

        Long thirtyMinutesAgoLong = thirtyMinutesAgo.getMillis()/1000;
        Long twelveHoursAgoLong = twelveHoursAgo.getMillis()/1000;


        try {

            // A null or non-numeric online value throws here, is caught, and leaves the indicator
            // at its layout-defined visibility.
            Long onlineLong = Long.parseLong(online);

            if (onlineLong > thirtyMinutesAgoLong){

                try{
                    mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.online_1).into(mNotification);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else if (onlineLong > twelveHoursAgoLong){
                mNotification.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.not_online_1).into(mNotification);
            }else {
                mNotification.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }



        // Reloads the current user's id and first name and the recipient's id and name from the
        // intent on every click. It then emits client-visit:message with the time in milliseconds
        // from Date.getTime, unlike the second-based extras, and closes the screen.
        Button button = this.findViewById( R.id.saveBtn_detail );
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                socket.connect();

                Date date1 = new Date();
                Long time = date1.getTime();
                Me me = new Me( DetailActivityLikes.this );
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.name");

                JSONObject jo = new JSONObject();
                try{
                    jo.put("user", myId );
                    jo.put("recipient", userid );
                    jo.put("username", username );
                    jo.put("recipientname", recipientname );
                    jo.put("time", time);
                }catch ( JSONException e ){
                    // A JSONException shows a toast but does not stop the emit, so the event is
                    // sent with whichever keys were already put.
                    e.printStackTrace();
                    makeToast( "something went wrong" );
                }
                socket.emit( "client-visit:message", jo );
                finish();


            }
        } );

        // Opens the chat screen. Every received extra is forwarded under the ChatActivity key
        // prefix, plus callee set to "chat".
        Button buttonChat = this.findViewById( R.id.goToChat );
        buttonChat.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                Date date1 = new Date();
                Long time = date1.getTime();
                Me me = new Me( DetailActivityLikes.this );
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                userid = getIntent().getStringExtra( "com.bravevik.free.travel.chat.singles.DetailActivityLikes.id" );
                recipientname = getIntent().getStringExtra( "com.bravevik.free.travel.chat.singles.DetailActivityLikes.name" );


                JSONObject jo = new JSONObject();
                try {
                    jo.put("user", myId);
                    jo.put("recipient", userid);
                    // Unlike the other visit payloads in this class, this one carries an empty
                    // "message" key.
                    jo.put("message", "");
                    jo.put("username", username);
                    jo.put("recipientname", recipientname);
                    jo.put("time", time);
                } catch (JSONException e) {
                    e.printStackTrace();

                    makeToast("something went wrong");
                }
                // The activity is not finished here, so going back from the chat returns to this
                // profile.
                socket.emit("client-visit:message", jo);


                Intent intent = new Intent(DetailActivityLikes.this, ChatActivity.class);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.name", name);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture", picture);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture1", picture1);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture2", picture2);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture3", picture3);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture4", picture4);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.birthday", birthday);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.about", about);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.id", id);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.education", education);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.work", work);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.hobbies", hobbies);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.location", location);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.online", online);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.androidID", androidID);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.iosID", iosID);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.latitude", latitude);


                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.callee", "chat" );

                startActivity( intent );
            }
        } );


        // Records a "no" review and clears the calledC flag. It then reports a visit, not a like,
        // over the screen's socket and closes.
        ImageButton buttonNo = findViewById(R.id.buttonNo );
        buttonNo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                // This local id is the current user's id and shadows the field; the other party's
                // id is read explicitly through DetailActivityLikes.this.id.
                String id = new Me(DetailActivityLikes.this).loadMe().get_id();
                String otherId = DetailActivityLikes.this.id;
                new ReviewRequest( DetailActivityLikes.this, id, otherId, "no").makeRequest();

                new Me(DetailActivityLikes.this).setCalledC(false);

                socket.connect();

                Date date1 = new Date();
                Long time = date1.getTime();
                Me me = new Me( DetailActivityLikes.this );
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.name");

                JSONObject jo = new JSONObject();
                try{
                    jo.put("user", myId);
                    jo.put("recipient", userid);
                    jo.put("username", username);
                    jo.put("recipientname", recipientname);
                    jo.put("time", time);

                }catch ( JSONException e ){
                    e.printStackTrace();
                    makeToast( "something went wrong" );
                }
                socket.emit("client-visit:message", jo);

                finish();

            }
        } );

        ImageButton buttonYes = findViewById(R.id.buttonYes );
        buttonYes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Mirrors the no button but sends a "yes" review and emits client-like:message
                // instead of the visit event. It does not call socket.connect first, so it relies
                // on the connection opened in onCreate.
                String fbId = new Me(DetailActivityLikes.this).loadMe().get_id();
                String otherId = DetailActivityLikes.this.id;
                new ReviewRequest( DetailActivityLikes.this, fbId, otherId, "yes").makeRequest();

                new Me(DetailActivityLikes.this).setCalledC(false);

                Date date1 = new Date();
                Long time = date1.getTime();
                Context ctx = getApplicationContext();

                Me me = new Me(ctx);
                me = new Me( DetailActivityLikes.this );
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityLikes.name");

                JSONObject jo = new JSONObject();
                try{
                    jo.put("user", myId );
                    jo.put("recipient", userid );
                    jo.put("username", username );
                    jo.put("recipientname", recipientname );
                    jo.put("time", time);

                }catch ( JSONException e ){
                    e.printStackTrace();
                    makeToast( "something went wrong" );
                }

                socket.emit( "client-like:message", jo );
                finish();

            }
        } );

        // Uses the me instance created earlier in onCreate. Every entry is scanned without an
        // early exit, so duplicate entries are harmless, and one match is enough to start in the
        // blocked state; getBlock must not return null.
        List<String> blockIDs = me.loadMe().getBlock();

        Boolean alreadyBlocked=false;

        for (int i=0; i<blockIDs.size(); i++){
            if(blockIDs.get(i).equals(id)){
                alreadyBlocked=true;
            }
        }

        isBLocked = alreadyBlocked;

        final String blockString = getResources().getString(R.string.block);
        final String unblockString = getResources().getString(R.string.unblock);

        final Button block = this.findViewById( R.id.block);
        // The label shows the action the next click performs: unblock while blocked, block
        // otherwise.
        block.setText(isBLocked ? unblockString : blockString);
        block.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                String id = new Me(DetailActivityLikes.this).loadMe().get_id();

                // The same BlockRequest is sent whether the label reads block or unblock; only the
                // local flag and the label tell the two states apart.
                new BlockRequest(DetailActivityLikes.this, id, DetailActivityLikes.this.id).makeRequest();

                Button button = DetailActivityLikes.this.findViewById( R.id.block );
                isBLocked = !isBLocked;
                button.setText(isBLocked ? unblockString : blockString);


            }
        } );


    }

    @Override
    protected void onDestroy() {
        // Covers the case where the initializer failed to create the socket.
        if (socket != null) {
            socket.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Runs on an AsyncTask with no parameters; the target id comes from this method's argument
     * captured by the inner class. It POSTs a JSON body with the current user's id and the target,
     * sends the target again in the query string, and puts loadToken() in the Authorization
     * header.
     */
    public void getDistance(String id){

        new AsyncTask<String, Void, Void>() {

            protected Void doInBackground(String... params) {

                OkHttpClient client = new OkHttpClient();

                JSONObject jsonObject = new JSONObject();
                RequestBody formBody = new FormBody.Builder().build();



                try {
                    // A JSONException here is only printed, and the request is still sent with
                    // whatever keys were put.
                    jsonObject.put("_id", new Me(DetailActivityLikes.this).loadId());
                    jsonObject.put("target", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(DetailActivityLikes.this).loadToken())
                        .post(body)
                        .url(Me.BASE_URL + "api/user/distance?_id=" + id)
                        .build();

                try {
                    final Response response = client.newCall(request).execute();

                    // The response must be JSON with integer keys distance, number1, number2 and
                    // number3. A network error, a non-JSON body or any missing key is caught and
                    // printed, leaving the labels unchanged.
                    JSONObject jsonObjectRes = new JSONObject(response.body().string());
                    Integer distance = jsonObjectRes.getInt("distance");
                    Integer number1 = jsonObjectRes.getInt("number1");
                    Integer number2 = jsonObjectRes.getInt("number2");
                    Integer number3 = jsonObjectRes.getInt("number3");

                    // Integer division truncates the distance, for example 12,345 becomes 12 and
                    // any value under 1000 becomes 0.
                    setDist(distance/1000, number1, number2, number3);




                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();


    }

    /**
     * Posts through runOnUiThread so it can be called from any thread; from the click listeners,
     * which already run on the main thread, the toast is shown immediately.
     */
    private void makeToast( final String message ){
        try{
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText( DetailActivityLikes.this, message, Toast.LENGTH_LONG );
                    toast.show();
                }
            } );
        }catch ( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Called from the worker thread, so the writes are marshalled onto the UI thread. Each
     * percentage label is formatted as its string resource, a colon, the number and " %", for
     * example "label: 42 %".
     */
    private void setDist(final int km, final int number1, final int number2, final int number3){
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                distance.setText(km + " " + getResources().getString(R.string.km_detail));
                number1Lbl.setText(getResources().getString(R.string.number1) + ": " + number1 + " %");
                number2Lbl.setText(getResources().getString(R.string.number2) + ": " + number2 + " %");
                number3Lbl.setText(getResources().getString(R.string.number3) + ": " + number3 + " %");

            }
        } );
    }
}
