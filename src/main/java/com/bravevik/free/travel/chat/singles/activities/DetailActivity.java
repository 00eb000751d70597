/*
 * Shows another user's profile from intent extras: a photo slider, text sections, location, online
 * status, and a distance with three percentages fetched from the server. A Socket.IO socket is
 * built in the constructor, connected in onCreate and disconnected in onDestroy. The save and chat
 * buttons emit a visit event on that socket. getDistance posts to the distance endpoint on a
 * background AsyncTask and passes the parsed numbers to setDist, which writes the labels on the UI
 * thread. Yes, no and back close the screen; opened from matches, yes and no send a ReviewRequest,
 * otherwise yes, no and back click a card-stack button a second later through the static
 * myActivity field.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.fragments.CardItemAdapter;
import com.bravevik.free.travel.chat.singles.fragments.PeopleFragment2;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.requests.BlockRequest;
import com.bravevik.free.travel.chat.singles.requests.ReviewRequest;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.yuyakaido.android.cardstackview.CardStackView;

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

/**
 * The click listeners created in onCreate keep the profile id, the viewer's ids and names, and the
 * block state in fields. They read these fields when tapped, not when they are set up.
 */
public class DetailActivity extends AppCompatActivity {
    public Context mContext;
    /**
     * The viewer's own stored profile, loaded in onCreate; its Android paid-until time helps
     * decide whether the chat button is shown.
     */
    private People people;

    public ImageButton getButton;

    /**
     * Each slide carries its picture slot, 0 to 4, as the string "extra" in its bundle.
     */
    private SliderLayout mDemoSlider;

    /**
     * Built in the constructor; it is null if Me.BASE_URL fails to parse, and the save button
     * tries to build it again in that case.
     */
    private Socket socket;

    /**
     * Shows the kilometre figure written by setDist; hidden when the location row is hidden.
     */
    private TextView distance;

    /**
     * The viewer's id, set in onCreate and again by the save and chat listeners; the yes and no
     * review requests read it when tapped.
     */
    private String myId;
    /**
     * Holds the same intent id extra as id; sent as the recipient of visit events.
     */
    private String userid;
    /**
     * Set in onCreate to the viewed person's name from the intent, then replaced by the viewer's
     * first name when save or chat is tapped.
     */
    private String username;
    private String recipientname;
    /**
     * The viewed user's id from the intent, used by the distance request, the review and block
     * requests, the blocked-list check and the chat extras.
     */
    private String id;

    /**
     * Online status icon; Picasso loads its drawable from the online timestamp.
     */
    public ImageView mNotification;

    public PeopleFragment2 peopleFragment;

    /**
     * The back, yes and no buttons reach the card stack through this static field. It must point
     * to the PeopleFragment2 hosting the cards and still be attached to its activity when the
     * delayed click runs.
     */
    public static PeopleFragment2 myActivity;

    private CardStackView cardStackView;

    private CardItemAdapter adapter;

    /**
     * Labels for the three percentages in the distance response, filled in by setDist.
     */
    private TextView number1Lbl;
    private TextView number2Lbl;
    private TextView number3Lbl;

    /**
     * True when the viewed id is in the viewer's stored block list; each block tap flips it
     * locally without waiting for any server reply.
     */
    private Boolean isBLocked;

    private AdView mAdView;

    /**
     * Runs before onCreate, so the socket field exists once the intent is read. A bad URL is only
     * logged and leaves socket null.
     */
    public DetailActivity() {
        try {
            socket = IO.socket(Me.BASE_URL);
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // get the detail information
        Intent intent = getIntent();
        String Inname = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name");
        String Inpicture = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture");
        String Inpicture1 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture1");
        String Inpicture2 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture2");
        String Inpicture3 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture3");
        String Inpicture4 = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture4");
        String Inabout = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.about");
        String Inwork = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.work");
        String Ineducation = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.education");
        String Inhobbies = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.hobbies");
        String InandroidID = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.androidID");
        String IniosID = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.iosID");
        String Inlatitude = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.latitude");
        id = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.id");
        String Inbirthday = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.birthday");
        String Inonline = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.online");
        // getBoolean returns false when the gender extra is missing, which selects the female
        // placeholder.
        Boolean Ingender = getIntent().getExtras().getBoolean("com.bravevik.free.travel.chat.singles.DetailActivity.gender");
        // connect is called here, again after the listeners are set up, and again inside the save
        // listener.
        socket.connect();

        // show all the images in slide form
        mDemoSlider = findViewById(R.id.slider);
        // The main picture always yields a slide: the remote image when its URL is non-empty,
        // otherwise a placeholder drawable chosen by gender. The slider is therefore never empty.
        if (!Inpicture.equals("")) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(Inpicture).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra", "0");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));

        } else {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            // True picks the male placeholder and false the female one; the value came from a
            // primitive getBoolean, so it is never null here.
            if (Ingender) {
                defaultSliderView
                        .image(R.drawable.placeholder_male)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
            } else if (!Ingender) {
                defaultSliderView
                        .image(R.drawable.placeholder_female)
                        .setScaleType(BaseSliderView.ScaleType.Fit);
            }
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra", "0");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        // Pictures 1 to 4 are each added only when non-empty, in slot order. For example, a
        // profile with pictures 1 and 3 gets slides tagged 0, 1 and 3.
        if (!Inpicture1.equals("")) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(Inpicture1).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra", "1");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if (!Inpicture2.equals("")) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(Inpicture2).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra", "2");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if (!Inpicture3.equals("")) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(Inpicture3).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra", "3");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        if (!Inpicture4.equals("")) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView
                    .image(Inpicture4).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra", "4");
            mDemoSlider.addSlider(defaultSliderView);
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        }
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator));
        // Auto-cycling is off, so the viewer moves between photos by hand.
        mDemoSlider.stopAutoCycle();

        // if user has only a profile picture, switch indicator and disable the page transformer
        if (Inpicture1.equals("") && Inpicture2.equals("") && Inpicture3.equals("") && Inpicture4.equals("")) {
            // Auto-cycling was already stopped above; here the second indicator replaces the first
            // for a single slide.
            mDemoSlider.stopAutoCycle();
            mDemoSlider.setCustomIndicator(findViewById(R.id.custom_indicator2));
            mDemoSlider.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {
                    ;
                }
            });
        }

        // load distance of the user
        getDistance(id);

        // get all the textviews to import the information
        distance = findViewById(R.id.distance);
        number1Lbl = findViewById(R.id.number1);
        number2Lbl = findViewById(R.id.number2);
        number3Lbl = findViewById(R.id.number3);
        TextView name = findViewById(R.id.name);
        TextView about = findViewById(R.id.about);
        TextView work = findViewById(R.id.work);
        TextView education = findViewById(R.id.education);
        TextView hobbies = findViewById(R.id.hobbies);
        mNotification = findViewById(R.id.notification);
        TextView Location = findViewById(R.id.location);

        // Each of the four sections hides its layout, icon and header together when its text is
        // empty. The text is still set on its view afterwards.
        LinearLayout aboutLayout = findViewById(R.id.about_layout);
        TextView aboutIcon = findViewById(R.id.about_icon);
        TextView aboutHeader = findViewById(R.id.about_header);
        if (Inabout.equals("")){
            aboutLayout.setVisibility(View.GONE);
            aboutIcon.setVisibility(View.GONE);
            aboutHeader.setVisibility(View.GONE);
        }

        LinearLayout professionLayout = findViewById(R.id.profession_layout);
        TextView professionIcon = findViewById(R.id.profession_icon);
        TextView professionHeader = findViewById(R.id.profession_header);
        if (Inwork.equals("")){
            professionLayout.setVisibility(View.GONE);
            professionIcon.setVisibility(View.GONE);
            professionHeader.setVisibility(View.GONE);
        }

        LinearLayout interestLayout = findViewById(R.id.interest_layout);
        TextView interestIcon = findViewById(R.id.interest_icon);
        TextView interestHeader = findViewById(R.id.interest_header);
        if (Inhobbies.equals("")){
            interestLayout.setVisibility(View.GONE);
            interestIcon.setVisibility(View.GONE);
            interestHeader.setVisibility(View.GONE);
        }

        LinearLayout schoolLayout = findViewById(R.id.school_layout);
        TextView schoolIcon = findViewById(R.id.school_icon);
        TextView schoolHeader = findViewById(R.id.school_header);
        if (Ineducation.equals("")){
            schoolLayout.setVisibility(View.GONE);
            schoolIcon.setVisibility(View.GONE);
            schoolHeader.setVisibility(View.GONE);
        }
        about.setText(Inabout);
        work.setText(Inwork);
        education.setText(Ineducation);
        hobbies.setText(Inhobbies);
        String loc = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.location");
        Me me = new Me(getApplicationContext());
        String locMe = me.loadMe().getLocation();
        // Location and distance are hidden when the viewed person's latitude extra is the string
        // 50, or when either side's location is empty or the placeholder Loading.... For example,
        // loc Oslo with locMe Loading... hides both.
        if (Inlatitude.equals("50") || loc.equals("") || loc.equals("Loading...") || locMe.equals("") ||locMe.equals("Loading...")) {
            Location.setText("");
            Location.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
        } else {
            // Appends the localized around string after the place name.
            Location.setText(loc + " " + getResources().getString(R.string.around));
            distance.setVisibility(View.VISIBLE);
        }
        name.setText(Inname);

        // read the birthday and calculate the age
        try {
            // The birthday extra is Unix seconds; multiplying by 1000 gives the milliseconds Date
            // expects, e.g. 1700000000 becomes 1700000000000. A non-numeric value throws here and
            // skips the rest of the block.
            long unix_time_long = Long.valueOf(Inbirthday) * 1000L;
            Date dateObject = new Date(unix_time_long);
            SimpleDateFormat SDF;
            // Year, month and day are formatted in the device's default time zone, so the calendar
            // date can differ from the UTC date near midnight.
            SDF = new SimpleDateFormat("yyyy");
            String year_string = SDF.format(dateObject);
            SDF = new SimpleDateFormat("MM");
            String month_string = SDF.format(dateObject);
            SDF = new SimpleDateFormat("dd");
            String day_string = SDF.format(dateObject);

            // Integer.parseInt drops the leading zero of the two-digit month and day strings, e.g.
            // "07" becomes 7.
            LocalDate birthdate = new LocalDate(Integer.parseInt(year_string), Integer.parseInt(month_string), Integer.parseInt(day_string));
            LocalDate now = new LocalDate();
            // yearsBetween counts whole years only, so a birthday still ahead in the current year
            // is not yet counted.
            Years age = Years.yearsBetween(birthdate, now);

            name.setText(Inname);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setup the online status icon
        DateTime now = DateTime.now();
        // Both thresholds are in Unix seconds to match the online extra. With now at 100000
        // seconds, a value above 98200 shows online_1, a value above 56800 shows not_online_1, and
        // anything else hides the icon.
        Long halfHourAgo = now.minusMinutes(30).getMillis() / 1000;
        Long halfDayAgo = now.minusMinutes(720).getMillis() / 1000;
        try {
            // status - online
            if (Long.parseLong(Inonline) > halfHourAgo) {
                mNotification.setVisibility(View.VISIBLE);
                Picasso.with(this).load(R.drawable.online_1)
                        .into(mNotification);
            }
            // status - last 12h
            else if (Long.parseLong(Inonline) > halfDayAgo) {
                mNotification.setVisibility(View.VISIBLE);
                Picasso.with(this).load(R.drawable.not_online_1)
                        .into(mNotification);
            } else {
                mNotification.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // save button
        Button saveBtn = findViewById(R.id.saveBtn_detail);
        // Sends the visit on the screen's socket, then closes the screen. The JSON error toast is
        // posted to the UI thread, so it still appears.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Rebuilds the socket only when the constructor could not create it.
                if (socket == null) {
                    try {
                        socket = IO.socket(Me.BASE_URL);
                    } catch (URISyntaxException e) {
                        Log.d("myTag", e.getMessage());
                    }
                }

                socket.connect();

                // Milliseconds since the epoch, unlike the seconds used for the online check.
                long time = new Date().getTime();
                Me me = new Me(DetailActivity.this);
                // get the corresponding ids of sender and receiver
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name");

                JSONObject messageContent = new JSONObject();

                try {


                    messageContent.put("user", myId);
                    messageContent.put("recipient", userid);
                    messageContent.put("username", username);
                    messageContent.put("recipientname", recipientname);
                    messageContent.put("time", time);

                } catch (JSONException e) {
                    e.printStackTrace();
                    makeToast("something went wrong");
                }
                // The emit runs even if a put failed, sending whatever fields were added before
                // the failure.
                socket.emit("client-visit:message", messageContent);
                finish();
            }
        });

        // These values serve the yes and no listeners, which read myId when tapped. Here username
        // holds the viewed person's name until a save or chat tap replaces it with the viewer's.
        myId = me.loadMe().get_id();
        userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.id");
        username = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name");

        socket.connect();

        // Opened from the Matches page: yes and no review the person shown, and back only closes.
        final boolean fromMatches = getIntent().getBooleanExtra("com.bravevik.free.travel.chat.singles.DetailActivity.fromMatches", false);

        // back button
        Button backBtn = findViewById(R.id.button_back_detail);
        // finish runs first, so the screen closes before any replay. Outside matches, the card
        // stack's no button is clicked 1000 ms later.
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                if (fromMatches) {
                    return;
                }

                // new Handler() binds to the looper of the calling thread; click listeners run on
                // the UI thread, so the delayed click also runs there.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ImageButton no = myActivity.getActivity().findViewById(R.id.buttonNo);
                        no.performClick();
                    }
                }, 1000);
            }
        });

        // go to chat button to start chatting with a user
        Button goToChatBtn = findViewById(R.id.goToChat);
        // Reloaded into the field so the chat-button check below can read the viewer's Android
        // paid-until time.
        people = me.loadMe();

        // Only the exact stored string true counts as paid; null or any other value counts as
        // unpaid.
        String paid = HomeActivity.getDefaults("monthly_paid", getApplicationContext());
        // The current time in seconds, the unit the paid-until comparison uses.
        long subTill = System.currentTimeMillis() / 1000;

        // show the chat button for subscribers or when the profile has both platform ids
        if ((InandroidID.equals("") || IniosID.equals("")) && (paid == null || !paid.equals("true")) && !(people.getPaytimeAndroid() > subTill)) {
            // For example, a profile with an Android id but an empty iOS id, monthly_paid null and
            // paytimeAndroid 0 hides the button. The same profile with a paid-until time one
            // second in the future shows it.
            goToChatBtn.setVisibility(View.GONE);

        } else {
            goToChatBtn.setVisibility(View.VISIBLE);
        }
        // Emits the same visit event as save, plus an empty message field, then opens
        // ChatActivity. Unlike save, it does not call finish, so this screen stays in the back
        // stack.
        goToChatBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long time = new Date().getTime();
                Me me = new Me(DetailActivity.this);
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                userid = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.id");
                recipientname = getIntent().getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name");

                JSONObject messageContent = new JSONObject();

                try {
                    messageContent.put("user", myId);
                    messageContent.put("recipient", userid);
                    messageContent.put("message", "");
                    messageContent.put("username", username);
                    messageContent.put("recipientname", recipientname);
                    messageContent.put("time", time);

                } catch (JSONException e) {
                    e.printStackTrace();
                    makeToast("something went wrong");
                }
                socket.emit("client-visit:message", messageContent);


                // Forwards the profile extras under ChatActivity keys and sets callee to chat; the
                // id comes from the field read in onCreate.
                Intent intent = new Intent(DetailActivity.this, ChatActivity.class);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.name", Inname);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture", Inpicture);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture1", Inpicture1);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture2", Inpicture2);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture3", Inpicture3);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture4", Inpicture4);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.birthday", Inbirthday);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.about", Inabout);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.id", id);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.education", Ineducation);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.work", Inwork);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.hobbies", Inhobbies);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.location", loc);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.online", Inonline);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.androidID", InandroidID);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.iosID", IniosID);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.latitude", Inlatitude);
                intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.callee", "chat");
                startActivity(intent);
            }
        });

        // swipe right
        ImageButton buttonYes = findViewById(R.id.buttonYes);
        // Opened from matches, the review is sent at once with this screen's id. Otherwise the
        // card stack's yes button is clicked after 1000 ms.
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
                if (fromMatches) {
                    // finish only schedules the close, so this activity still serves as the
                    // request's context at this point.
                    new ReviewRequest(DetailActivity.this, myId, id, "yes").makeRequest();
                    return;
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ImageButton yes = myActivity.getActivity().findViewById(R.id.buttonYes);
                        yes.performClick();
                    }
                }, 1000);
            }
        });

        // swipe left
        ImageButton buttonNo = findViewById(R.id.buttonNo);
        // Mirrors the yes listener, using no as the review value and the card stack's no button.
        buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                if (fromMatches) {
                    new ReviewRequest(DetailActivity.this, myId, id, "no").makeRequest();
                    return;
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ImageButton no = myActivity.getActivity().findViewById(R.id.buttonNo);
                        no.performClick();
                    }
                }, 1000);
            }
        });

        // setup the block button
        isBLocked = false;

        List<String> blockedIds = me.loadMe().getBlock();
        for (int i = 0; i < blockedIds.size(); i++) {
            if (blockedIds.get(i).equals(id)) {
                isBLocked = true;
            }
        }

        String block = getResources().getString(R.string.block);
        String unblock = getResources().getString(R.string.unblock);

        Button blockBtn = findViewById(R.id.block);
        // The label names the action a tap will take: unblock when the person is already blocked,
        // block otherwise.
        blockBtn.setText(isBLocked ? unblock : block);
        blockBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String myid = new Me(DetailActivity.this).loadMe().get_id();
                // The request is built with the same two ids on every tap, whichever label is
                // showing. The label flips right after sending.
                BlockRequest blockRequest = new BlockRequest(DetailActivity.this, myid, id);
                blockRequest.makeRequest();

                Button blockBtn = findViewById(R.id.block);
                isBLocked = !isBLocked;
                blockBtn.setText(isBLocked ? unblock : block);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the connection that onCreate and the listeners opened on this instance's socket.
        super.onDestroy();
        socket.disconnect();
    }

    // get the distance and percentage numbers from server
    public void getDistance(String id) {
        new AsyncTask<String, Void, Void>() {
            protected Void doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();

                JSONObject messageContent = new JSONObject();

                new FormBody.Builder().build();

                try {
                    Me me = new Me(DetailActivity.this);
                    // loadId is read here instead of loadMe().get_id(), which the rest of the
                    // screen uses.
                    String myId = me.loadId();
                    messageContent.put("_id", myId);
                    messageContent.put("target", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body2 = RequestBody.create(JSON, messageContent.toString());
                Request request = new Request.Builder().addHeader("Authorization", new Me(DetailActivity.this).loadToken()).post(body2).url(Me.BASE_URL + "api/user/distance?_id=" + id).build();
                Response response;
                try {
                    response = client.newCall(request).execute();
                    // string() reads the whole body. getInt throws if a key is missing or
                    // non-numeric, and then setDist is skipped for all four values.
                    JSONObject object = new JSONObject(response.body().string());
                    Integer distance = object.getInt("distance");
                    Integer number1 = object.getInt("number1");
                    Integer number2 = object.getInt("number2");
                    Integer number3 = object.getInt("number3");
                    // Integer division by 1000 drops the remainder, e.g. a distance of 2499
                    // becomes 2 before the km label is appended.
                    setDist(distance/1000, number1, number2, number3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    // make a toast
    private void makeToast(final String message) {
        // runOnUiThread posts the toast from a background thread and runs it at once when already
        // on the UI thread, so any caller can use this method.
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(DetailActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // show numbers and distance on the page
    private void setDist(final int km, final int number1, final int number2, final int number3) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                distance.setText(km + " " + getResources().getString(R.string.km_detail));
                number1Lbl.setText(getResources().getString(R.string.number1) + ": " + number1 + " %");
                number2Lbl.setText(getResources().getString(R.string.number2) + ": " + number2 + " %");
                number3Lbl.setText(getResources().getString(R.string.number3) + ": " + number3 + " %");
            }
        });
    }
}
