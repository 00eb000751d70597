/*
 * Shows another user's profile, passed in through intent extras, and lets the viewer record a
 * visit, open a chat, add a favourite or toggle a block. onCreate reads the extras, fills a photo
 * slider and text sections, and picks an online-status icon. It then calls getDistance, which
 * posts to the server on an AsyncTask background thread and hands the parsed numbers to setDist,
 * which writes the labels on the UI thread. The socket field is built in an instance initializer,
 * connected in onCreate and disconnected in onDestroy. The save and chat listeners both emit a
 * "client-visit:message" event on it.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.bravevik.free.travel.chat.singles.requests.FavouriteRequest;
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

public class DetailActivityFavourites extends AppCompatActivity{
    private Boolean isMale;
    /**
     * username, recipientname and userid are overwritten on every save or chat click, from the
     * stored Me profile and the launching intent, just before the socket payload is built.
     */
    private String myname, username, recipientname, userid;
    /**
     * myId is refreshed from the stored profile inside the save and chat listeners, so it holds
     * whatever was current at the last click.
     */
    private String myId, userios;
    /**
     * Id of the viewed user, read from the intent in onCreate; getDistance, the favourite and
     * block listeners and the block-list scan all key on it.
     */
    private String id;
    /**
     * True when id appears in the stored block list; the block button flips it locally on each
     * click and picks its label from it.
     */
    private Boolean isBLocked;
    public Context mContext;
    public ImageView mNotification;
    /**
     * Filled only by setDist, on the UI thread, once the distance request returns.
     */
    private TextView distance, number1Lbl, number2Lbl, number3Lbl;
    private AdView mAdView;
    private People people;

    /**
     * Created in the instance initializer below, so it exists before onCreate runs; if the URI
     * cannot be parsed, the exception is logged and the field stays null, which is why onDestroy
     * checks it.
     */
    private Socket socket;
    {
        try {
            // IO.socket only builds the client for Me.BASE_URL; no connection is opened until
            // connect() is called.
            socket = IO.socket(Me.BASE_URL);
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }
    }

    private SliderLayout mDemoSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_favourites);
        mContext = this;
        // Every extra is read under a key prefixed with this class's qualified name, so the
        // launching screen must use the same prefix.
        Intent intent = getIntent();

        String name = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.name");
        String picture =  intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.picture");
        String picture1 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.picture1");
        String picture2 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.picture2");
        String picture3 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.picture3");
        String picture4 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.picture4");
        String about = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.about");
        String work = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.work");
        String hobbies = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.hobbies");
        String education = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.education");
        id = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.id");
        String birthday = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.birthday");
        String online = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.online");
        // Bundle.getBoolean returns false when the key is absent, so a missing gender extra
        // selects the female placeholder.
        Boolean isMale = getIntent().getExtras().getBoolean("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.gender");
        String androidID = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.androidID");
        String iosID = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.iosID");
        String latitude = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.latitude");

        // Connected up front so the socket is already open when the save or chat buttons emit.
        socket.connect();

        // The main picture slot always yields a slide, either the real photo or a gender
        // placeholder, so the slider is never empty; the bundle's "extra" value records the slot
        // index, "0" for this one.
        mDemoSlider = findViewById(R.id.slider);
        if(!picture.equals("")){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(picture)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",  "0");
            mDemoSlider.addSlider(textSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }else{
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            // Placeholders use Fit instead of CenterCrop, so the whole drawable stays visible
            // rather than being cropped.
            if(isMale){
                textSliderView
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
            }else if(!isMale){
                textSliderView
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
            }
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",  "0");
            mDemoSlider.addSlider(textSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        // Slots 1 to 4 add a slide only when their URL is non-empty, tagged "1" to "4"; skipped
        // slots leave no gap, so slide position need not equal the tag.
        if(!picture1.equals("")){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(picture1)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",  "1");
            mDemoSlider.addSlider(textSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if(!picture2.equals("")){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(picture2)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",  "2");
            mDemoSlider.addSlider(textSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if(!picture3.equals("")){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(picture3)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",  "3");
            mDemoSlider.addSlider(textSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if(!picture4.equals("")){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(picture4)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",  "4");
            mDemoSlider.addSlider(textSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        // Auto-cycling is stopped, so the user swipes between photos by hand.
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        mDemoSlider.stopAutoCycle();

        // With only the main slide (for example picture set and picture1–4 all empty), the
        // indicator is swapped for custom_indicator2 and a transformer that does nothing is
        // installed, so the lone page is drawn without any transition effect.
        if((picture1.equals("")) && (picture2.equals("")) && (picture3.equals("")) && (picture4.equals("")) ){
            mDemoSlider.stopAutoCycle();
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator2));
            mDemoSlider.setPagerTransformer(false, new BaseTransformer() {

                @Override
                protected void onTransform(View view, float v) {
                    //no transformation for a single picture

                }
            });
        }

        // Starts the background distance request; its result reaches the screen later through
        // setDist, not in this method.
        getDistance(id);

        distance = findViewById(R.id.distance);
        number1Lbl = findViewById(R.id.number1);
        number2Lbl = findViewById(R.id.number2);
        number3Lbl = findViewById(R.id.number3);

        TextView nameLabel = findViewById(R.id.name);
        TextView aboutLabel = findViewById(R.id.about);
        TextView workLabel = findViewById(R.id.work);
        TextView educationLabel = findViewById(R.id.education);
        TextView hobbiesLabel = findViewById(R.id.hobbies);
        TextView locationLabel = findViewById(R.id.location);
        TextView iosIDLabel = findViewById(R.id.ios_id);

        mNotification = findViewById(R.id.notification);

        // Each of the four text sections (about, profession, interests, school) hides its layout,
        // icon and header together when its extra is an empty string; the label text is still set
        // below either way.
        LinearLayout aboutLayout = findViewById(R.id.about_layout);
        TextView aboutIcon = findViewById(R.id.about_icon);
        TextView aboutTitle = findViewById(R.id.about_header);
        if(about.equals("")){
            aboutLayout.setVisibility(View.GONE);
            aboutIcon.setVisibility(View.GONE);
            aboutTitle.setVisibility(View.GONE);
        }

        LinearLayout professionLayout = findViewById(R.id.profession_layout);
        TextView professionIcon = findViewById(R.id.profession_icon);
        TextView professionTitle = findViewById(R.id.profession_header);
        if(work.equals("")){
            professionLayout.setVisibility(View.GONE);
            professionIcon.setVisibility(View.GONE);
            professionTitle.setVisibility(View.GONE);
        }

        LinearLayout interestLayout = findViewById(R.id.interest_layout);
        TextView interestIcon = findViewById(R.id.interest_icon);
        TextView interestTitle = findViewById(R.id.interest_header);
        if(hobbies.equals("")){
            interestLayout.setVisibility(View.GONE);
            interestIcon.setVisibility(View.GONE);
            interestTitle.setVisibility(View.GONE);
        }

        LinearLayout schoolLayout = findViewById(R.id.school_layout);
        TextView schoolIcon = findViewById(R.id.school_icon);
        TextView schoolTitle = findViewById(R.id.school_header);
        if(education.equals("")){
            schoolLayout.setVisibility(View.GONE);
            schoolIcon.setVisibility(View.GONE);
            schoolTitle.setVisibility(View.GONE);
        }


        aboutLabel.setText(about);
        workLabel.setText(work);
        educationLabel.setText(education);
        hobbiesLabel.setText(hobbies);

        // The iOS id is kept in a label that is hidden straight away, so it is never shown to the
        // user.
        iosIDLabel.setText(iosID);
        iosIDLabel.setVisibility(View.GONE);

        String location = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.location");

        Context context = getApplicationContext();
        // The viewer's own stored profile supplies myLocation here and, later, the paid-until time
        // and block list.
        Me me = new Me(context);
        String myLocation = me.loadMe().getLocation();

        // Location and distance are hidden if latitude is the exact string "50", or if either
        // side's location is empty or still "Loading...". For example, location "Paris" with
        // myLocation "" hides both.
        if(latitude.equals("50") || location.equals("") || location.equals("Loading...") || myLocation.equals("") || myLocation.equals("Loading...")){
            locationLabel.setText("");
            locationLabel.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
        }else{
            // Only the place name and the "around" suffix are set here; the kilometre figure is
            // written later by setDist.
            locationLabel.setText(location + " " +getResources().getString(R.string.around) );
            distance.setVisibility(View.VISIBLE);
        }


        nameLabel.setText(name);

        //compute age
        try{
            // birthday is epoch seconds, so it is scaled to milliseconds; year, month and day are
            // formatted in the device's default time zone and then rebuilt as a Joda LocalDate. A
            // non-numeric value throws, and the exception is only logged.
            Long birthdayLong = Long.parseLong(birthday);
            Date date = new Date(birthdayLong*1000L);
            // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy"); // the format of your date
            String year = sdfYear.format(date);

            SimpleDateFormat sdfMonth = new SimpleDateFormat("MM"); // the format of your date
            String month = sdfMonth.format(date);

            SimpleDateFormat sdfDay = new SimpleDateFormat("dd"); // the format of your date
            String day = sdfDay.format(date);

            //compute age
            LocalDate birthdate = new LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
            LocalDate now = new LocalDate();
            Years age = Years.yearsBetween(birthdate, now);

            nameLabel.setText(name);

        }catch (Exception e){
            e.printStackTrace();
        }

        //get the notification section
        //check last online time:
        DateTime currentDate;

        // Both cut-offs are turned into epoch seconds to match the online extra: now minus 30
        // minutes and now minus 720 minutes (12 hours).
        currentDate = DateTime.now();
        DateTime halfAnHourAgo = currentDate.minusMinutes(30);
        Long halfAnHourAgoMillis = halfAnHourAgo.getMillis();
        //make it seconds from milliseconds:
        halfAnHourAgoMillis= halfAnHourAgoMillis/1000;

        DateTime twelveHoursAgo = currentDate.minusMinutes(720);
        Long twelveHoursAgoMillis = twelveHoursAgo.getMillis();
        //make it seconds from milliseconds:
        twelveHoursAgoMillis= twelveHoursAgoMillis/1000;


        // With now = 1,000,000 s, the cut-offs are 998,200 and 956,800. An online value of 999,000
        // shows online_1, 990,000 shows not_online_1, and 900,000 hides the icon. An unparseable
        // value is logged and leaves the icon as the layout set it.
        try{
            Long onlineTimeLong = Long.parseLong(online);
            if(onlineTimeLong > halfAnHourAgoMillis){
                //online
                mNotification.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.online_1).into(mNotification);
            }else if(onlineTimeLong > twelveHoursAgoMillis){
                //recently online
                mNotification.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(R.drawable.not_online_1).into(mNotification);

            }else{
                //not available
                mNotification.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //add the save button
        Button saveBtn = findViewById(R.id.saveBtn_detail);
        // Records a visit over the socket and closes the screen. If building the JSON fails, a
        // toast is shown but the partly filled object is still emitted before finish().
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                socket.connect();

                // The time sent here is in milliseconds, unlike the seconds used for the online
                // check and the paid-until check.
                Long tsLong = 0l;
                tsLong = System.currentTimeMillis();

                //need to get the user name
                Me me = new Me(DetailActivityFavourites.this);
                myId = me.loadMe().get_id();

                username = me.loadMe().getFirst_name();

                //get the id of the other user you tapped on
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.name");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user", myId);
                    jsonObject.put("recipient", userid);
                    jsonObject.put("username", username);
                    jsonObject.put("recipientname", recipientname);
                    jsonObject.put("time", tsLong);
                } catch (JSONException e) {
                    e.printStackTrace();
                    makeToast("something went wrong");
                }
                socket.emit("client-visit:message", jsonObject);

                finish();

            }
        });

        //logic for chat button
        Button goToChat = (Button) findViewById(R.id.goToChat);
        // Stores the viewer's profile in the people field; the chat gate below reloads it rather
        // than reading this field.
        people = me.loadMe();
        //check if account is paid for chat to be enabled
        String paid = HomeActivity.getDefaults("monthly_paid", getApplicationContext());
        Long tsLong = 0l;
        tsLong = System.currentTimeMillis() / 1000;

        // && binds tighter than ||, so chat shows when both platform ids are non-empty, or paid is
        // "true", or getPaytimeAndroid() is later than now in seconds. Example: androidID "a",
        // iosID "", paid null and paytime 0 leave the button hidden.
        if(!androidID.equals("") && !iosID.equals("") || paid != null && paid.equals("true") || me.loadMe().getPaytimeAndroid() > tsLong){
            //enable
            goToChat.setVisibility(View.VISIBLE);
        }else{
            //disable
            goToChat.setVisibility(View.GONE);


        }

        // Sends the same visit event as the save button, plus an empty "message" field, then opens
        // ChatActivity. This screen is not finished, so Back returns here.
        goToChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long tsLong = 0l;
                tsLong = System.currentTimeMillis();

                //need to get the user name
                Me me = new Me(DetailActivityFavourites.this);
                myId = me.loadMe().get_id();

                username = me.loadMe().getFirst_name();

                //get the id of the other user you tapped on
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivityFavourites.name");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user", myId);
                    jsonObject.put("recipient", userid);
                    jsonObject.put("message", "");
                    jsonObject.put("username", username);
                    jsonObject.put("recipientname", recipientname);
                    jsonObject.put("time", tsLong);
                } catch (JSONException e) {
                    e.printStackTrace();
                    makeToast("something went wrong");
                }
                socket.emit("client-visit:message", jsonObject);

                //open the chat activity
                Intent intent = new Intent(DetailActivityFavourites.this, ChatActivity.class);

                // All profile fields are forwarded under keys prefixed with ChatActivity's
                // name. callee is fixed to "chat".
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
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.callee", "chat");

                startActivity(intent);
            }
        });


        //add favourite
        Button addFav = findViewById(R.id.addFavourite);
        // Sends a FavouriteRequest with "no" as its last argument, resets Me's calledC flag to
        // false, then closes the screen.
        addFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //send the favourite request
                String myId = new Me(DetailActivityFavourites.this).loadMe().get_id();
                String recipientId = id;

                FavouriteRequest favRequest = new FavouriteRequest(DetailActivityFavourites.this, myId, recipientId, "no");
                favRequest.makeRequest();
                new Me(DetailActivityFavourites.this).setCalledC(false);


                finish();

            }
        });

        // check if it is blocked:
        List<String> blocked = me.loadMe().getBlock();
        isBLocked = false;
        for(int i = 0; i < blocked.size(); i++){
            if(blocked.get(i).equals(id)){
                //yes, the user has been blocked.
                isBLocked = true;

            }
        }

        // Resolved once and captured as final, so the block listener can swap labels without
        // further resource lookups.
        final String blockStr = getResources().getString(R.string.block);
        final String unblockStr = getResources().getString(R.string.unblock);

        final Button blockBtn = findViewById(R.id.block);
        if(isBLocked){
            blockBtn.setText(unblockStr);
        }else{
            blockBtn.setText(blockStr);
        }

        // The same BlockRequest is sent whether the user is blocking or unblocking; the label
        // flips immediately from the local flag without reading any result from the request.
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //send the unblock/block request
                Me me = new Me(DetailActivityFavourites.this);
                String myId = me.loadMe().get_id();
                String recipientId = id;

                BlockRequest blockRequest = new BlockRequest(DetailActivityFavourites.this, myId, recipientId);
                blockRequest.makeRequest();

                Button blockBtn = findViewById(R.id.block);
                isBLocked = !isBLocked;
                if(isBLocked){
                    blockBtn.setText(unblockStr);
                }else{
                    blockBtn.setText(blockStr);
                }

            }
        });



    }

    /**
     * Disconnects before the superclass teardown; the null guard covers the case where the
     * initializer could not build the socket.
     */
    @Override
    protected void onDestroy() {
        if (socket != null) {
            socket.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Runs on an AsyncTask thread. It posts a JSON body holding the viewer's _id (from loadId) and
     * the target id to api/user/distance, passes the stored token as the Authorization header, and
     * repeats the target id in the query string. Network failure, a non-JSON body or a missing key
     * are all caught and logged, leaving the labels unchanged.
     */
    public void getDistance(final String id){
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();

                JSONObject data = new JSONObject();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                new FormBody.Builder()
                        .build();

                try {
                    data.put("_id", new Me(DetailActivityFavourites.this).loadId());
                    data.put("target", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                RequestBody body = RequestBody.create(JSON, data.toString());

                Request endpoint = new Request.Builder()
                        .addHeader("Authorization", new Me(DetailActivityFavourites.this).loadToken())
                        .post(body)
                        .url(Me.BASE_URL + "api/user/distance?_id=" + id)
                        .build();
                try {
                    Response response = client.newCall(endpoint).execute();
                    // The body is read to a string once and parsed; getInt throws if any of the
                    // four keys is absent, skipping setDist.
                    final JSONObject jsonObject = new JSONObject(response.body().string());
                    final Integer distance = jsonObject.getInt("distance");
                    final Integer number1 = jsonObject.getInt("number1");
                    final Integer number2 = jsonObject.getInt("number2");
                    final Integer number3 = jsonObject.getInt("number3");

                    // Integer division turns the server's distance into whole kilometres,
                    // truncating: 2,750 gives 2 and 999 gives 0.
                    setDist(distance/1000, number1, number2, number3);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }

    /**
     * Posts the toast to the UI thread, so it can be called from listeners or background code
     * alike.
     */
    private void makeToast(final String err){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DetailActivityFavourites.this, err, Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread because it touches views, hence runOnUiThread. For example,
     * distanceInt 2 and number1 85 produce "2 " plus the km string, and the number1 label followed
     * by ": 85 %".
     */
    private void setDist(final int distanceInt, final int number1, final int number2, final int number3){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String km = getResources().getString(R.string.km_detail);
                distance.setText(distanceInt + " " + km);

                number1Lbl.setText(getResources().getString(R.string.number1) + ": "+ number1 + " %");
                number2Lbl.setText(getResources().getString(R.string.number2) + ": "+ number2 + " %");
                number3Lbl.setText(getResources().getString(R.string.number3) + ": "+ number3 + " %");
            }
        });
    }

}
