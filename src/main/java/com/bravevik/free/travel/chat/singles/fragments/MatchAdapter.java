/*
 * Fills a RecyclerView with match profile cards and opens a profile screen when a card is tapped.
 * onBindViewHolder sets each card's name and age, a photo or gender placeholder, and an activity
 * icon chosen from the profile's last-online time. The click listener it attaches reads the tapped
 * profile again by its current adapter position, starts DetailActivity with that profile's fields
 * as extras, and sends a visit event. One Socket.IO socket is built in the constructor, connected
 * during binding and shared by every card.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.DetailActivity;
import com.bravevik.free.travel.chat.singles.models.Matches;
import com.bravevik.free.travel.chat.singles.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds each Matches entry to a card showing name, age, photo and an online indicator; tapping a
 * card opens DetailActivity with that profile's fields as extras.
 */
public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MyViewHolder> {


    /**
     * Used for resources, Picasso loads, the Me store and starting DetailActivity, so it must be a
     * context that can launch an activity.
     */
    public Context mContext;
    private ArrayList<Matches> mDataset;
    private String username;
    private Me me;
    /**
     * One socket for the whole adapter; the bind step connects it and each card click emits on it.
     */
    private Socket socket;

    // Provide a suitable constructor (depends on the kind of dataset)
    public MatchAdapter(ArrayList<Matches> myDataset, Context context) {
        // If Me.BASE_URL is not a valid URI, only the message is logged and socket keeps no value.
        try {
            socket = IO.socket(Me.BASE_URL);
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }
        mDataset = myDataset;
        mContext = context;
        // Loads the time zone data that joda-time-android needs before DateTime.now() and
        // LocalDate are used in binding; it runs again for each new adapter.
        JodaTimeAndroid.init(mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Devices at API 19 (KitKat) or lower get the small card layout, newer ones card_item_3;
        // both layouts must hold the ids that MyViewHolder looks up.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            v =LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.small_card_item, parent, false);

        }else {
             v =LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_item_3, parent, false);
        }

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final String to = mContext.getResources().getString(R.string.to);

        if(mDataset.size() > position) {
            if(mDataset.size() != 0) {

                Matches model;

                // A null entry is treated like a bad index and binding stops, so the recycled view
                // keeps whatever it last showed.
                try{
                    model = mDataset.get(position);
                    if(model == null){
                        throw  new Exception("Out of boundaries");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }

                final String name = model.getFirst_name();

                String distance = model.getDistance();
                String about = model.getAbout();


                String startDate =model.getStartDate();
                String endDate = model.getEndDate();
                String picture = model.getPicture();
                String iosID = model.getIosID();
                final Boolean gender = model.getGender();
                DateTime dt = DateTime.now();
                // Both thresholds are in epoch seconds, the unit of getOnline(). With now at
                // 1,000,000 s, onlineStamp is 998,200 (30 minutes back) and recentStamp is 956,800
                // (12 hours back).
                Long onlineStamp = dt.minusMinutes(30).getMillis() / 1000L;
                Long recentStamp = dt.minusMinutes(720).getMillis() / 1000L;

                try {

                    // Continuing that example, 999,000 shows online_1, 970,000 shows not_online_1
                    // and 900,000 hides the icon. A value that won't parse skips all three,
                    // leaving the icon as it was.
                    Long onlineSeconds = Long.parseLong(model.getOnline());

                    if (onlineSeconds > onlineStamp) {
                        holder.mNotification.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(R.drawable.online_1).into(holder.mNotification);
                    } else if (onlineSeconds > recentStamp) {
                        holder.mNotification.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(R.drawable.not_online_1).into(holder.mNotification);
                    } else {
                        holder.mNotification.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                String thebirthday =model.getUser_birthday();

                // Sets the bare name first, so if the birthday can't be parsed below the card
                // still shows the name without an age.
                holder.mTextView.setText(model.getFirst_name());
                try {


                    // The birthday is epoch seconds, so it is multiplied by 1000 for Date. Year,
                    // month and day are formatted in the device time zone and rebuilt as a
                    // LocalDate. Years.yearsBetween counts only whole years, so a birthday that
                    // falls tomorrow still gives the lower age.
                    Long timestamp = Long.parseLong(thebirthday);
                    Date date = new Date(timestamp * 1000);
                    SimpleDateFormat TheYear = new SimpleDateFormat("yyyy");
                    SimpleDateFormat TheMonth = new SimpleDateFormat("MM");
                    SimpleDateFormat TheDay = new SimpleDateFormat("dd");
                    final String year = TheYear.format(date);
                    final String month = TheMonth.format(date);
                    final String day = TheDay.format(date);
                    
                    LocalDate birthdate = new LocalDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));         //Birth date
                    LocalDate now = new LocalDate();                    //Today's date
                    Years age = Years.yearsBetween(birthdate, now);

                    holder.mTextView.setText(model.getFirst_name() + ", " + age.getYears());

                }catch(Exception e){
                    e.printStackTrace();
                }




                // Connects only while not yet connected; later binds reuse the open socket.
                if (!socket.connected()) {
                    socket.connect();
                }



        // A new listener is attached on every bind. It reads the item at click time and does not
        // capture the model bound here.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {




                Context context = mContext;
                // Uses the holder's current position, not the bind-time position, because items
                // may have moved since binding. NO_POSITION (-1) and positions past the end end
                // the click with no action.
                final Integer adapterPosition = holder.getAdapterPosition();

                if(!(mDataset.size() > adapterPosition) || adapterPosition == RecyclerView.NO_POSITION){
                    return;
                }

                Matches temp = mDataset.get(adapterPosition);

                Intent intent = new Intent(context,  DetailActivity.class);

                String name = temp.getFirst_name();
                String pictureurl = temp.getPicture();
                String picture1url = temp.getPicture1();
                String picture2url = temp.getPicture2();
                String picture3url = temp.getPicture3();
                String picture4url = temp.getPicture4();
                String birthday1 = temp.getUser_birthday();
                String about1 = temp.getAbout();
                String id1 = temp.get_id();
                String education = temp.getEducation();
                String online = temp.getOnline();
                String occupation = temp.getWork();
                String hobbies = temp.getHobbies();
                String location = temp.getLocation();
                String androidID = temp.getAndroidID();
                String iosID = temp.getIosID();
                Boolean gender = temp.getGender();

                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name", name);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture", pictureurl);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture1", picture1url);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture2", picture2url);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture3", picture3url);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.picture4", picture4url);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.birthday", birthday1);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.about", about1);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.id", id1);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.education", education);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.online", online);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.work", occupation);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.gender", gender);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.hobbies", hobbies);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.location", location);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.androidID", androidID);
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.iosID", iosID);
                // The latitude extra is always sent empty from this screen, and fromMatches tells
                // DetailActivity that the profile was opened from the match list.
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.latitude", "");
                intent.putExtra("com.bravevik.free.travel.chat.singles.DetailActivity.fromMatches", true);

                mContext.startActivity(intent);

                Date date = new Date();
                // Date.getTime() gives milliseconds, unlike the second-based online and birthday
                // values in the model.
                long timestamp = date.getTime();

                me = new Me(mContext);


                // Reads the name back from the intent just built, so it matches
                // temp.getFirst_name(). It is kept in the username field between clicks.
                username = intent.getStringExtra("com.bravevik.free.travel.chat.singles.DetailActivity.name");

                String myName = me.loadMe().getFirst_name();
                final String id_me = me.loadMe().get_id();

                JSONObject request = new JSONObject();
                // If a put fails, the error is printed and the partly filled request is still
                // emitted below.
                try {
                    request.put("user", id_me);
                    request.put("recipient", temp.get_id());
                    request.put("username", myName);
                    request.put("recipientname", username);
                    request.put("time", timestamp);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tells the server that the current user (from Me) viewed this profile, with both
                // ids, both names and the millisecond time.
                socket.emit("client-visit:message", request);
            }
        });


                // A non-empty picture URL is loaded by Picasso. Otherwise the gender flag picks
                // the male (true) or female (false) placeholder drawable.
                if (!picture.equals("")) {
                    ImageView imageView = holder.mImageView;

                    Picasso.with(mContext).load(picture).into(imageView);

                } else if (gender) {
                    Bitmap thepicture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_male);

                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), thepicture);
                    // The placeholder is wrapped as a RoundedBitmapDrawable but kept uncircular,
                    // so it shows as a plain rectangle.
                    drawable.setCircular(false);

                    holder.mImageView.setImageDrawable(drawable);

                } else if (!gender) {
                    Bitmap thepicture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_female);

                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), thepicture);
                    drawable.setCircular(false);

                    holder.mImageView.setImageDrawable(drawable);

                }
            }
        }
    }

    /**
     * Turns an epoch-seconds string into month/day/year text in the device time zone, and returns
     * an empty string for empty input.
     */
    private String getDate(String start){

        if(start.equals(""))
            return "";

        Long timestamp = Long.parseLong(start);
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat TheYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat TheMonth = new SimpleDateFormat("MM");
        SimpleDateFormat TheDay = new SimpleDateFormat("dd");
        String year = TheYear.format(date);
        String month = TheMonth.format(date);
        String day = TheDay.format(date);

        if(year.split("").length <= 2){
            year = "0" + TheYear.format(date);
        }

        if(month.split("").length <= 2){
            month = "0" +  TheMonth.format(date);
        }

        if(day.split("").length <= 2){
            day = "0" +  TheDay.format(date);
        }

        return month + "/" + day + "/" + year;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null dataset counts as an empty list, not an error.
        if(mDataset != null)
        return mDataset.size();
        return 0;
    }

    /**
     * Shows a long toast and prints any exception instead of passing it on.
     */
    private void makeToast(String input){
        try {
            Toast.makeText(mContext, input, Toast.LENGTH_LONG).show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mText;
        public CardView mCardView;
        public ImageView mImageView;
        public ImageView mNotification;

        /**
         * Both card layouts must contain these four ids; a missing id leaves its field null.
         */
        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_view_3);
            mTextView = v.findViewById(R.id.tv_text);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
        }
    }

}
