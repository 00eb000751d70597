/*
 * Fills each card of a CardStackView with one People record: the first name with an age, an online
 * icon, the distance, three percentage figures, the work text and a photo. If there is no photo,
 * or it fails to load, a placeholder chosen by gender is shown. The yes and no buttons on a card
 * each send a ReviewRequest ("yes" or "no") and swipe the stack right or left. They then emit a
 * socket event ("client-like:message" or "client-visit:message") with both users' ids and first
 * names and a timestamp in milliseconds. One socket held by the adapter serves every card; getView
 * and both click handlers call connect on it.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.internals.CardStackView;
import com.bravevik.free.travel.chat.singles.internals.SwipeDirection;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.requests.ReviewRequest;
import com.bravevik.free.travel.chat.singles.utils.Me;


import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class CardItemAdapter extends ArrayAdapter<People> {

    /**
     * Holds the same object as activity; used as the context for the toast and for loading the
     * online icons.
     */
    public Context mContext;
    private Activity activity;
    private CardStackView cardStackView;
    /**
     * Built in the constructor but not connected there. It stays null if Me.BASE_URL fails to
     * parse, and the click handlers build it again when they find it null.
     */
    private Socket socket;
    /**
     * These four fields are overwritten on every button press with the current user and the tapped
     * card, so they only hold the values from the last press.
     */
    private String myId;

    private String name;
    private String username;
    private String userid;

    private People people;

    public CardItemAdapter(Activity activity, CardStackView cardStackView) {
        // Passes 0 as the layout resource because getView inflates item_card itself.
        super(activity, 0);

        {
            try {
                socket = IO.socket(Me.BASE_URL);
            } catch (URISyntaxException e) {
                Log.d("myTag", e.getMessage());
            }
        }

        this.activity = activity;
        this.mContext = activity;
        this.cardStackView = cardStackView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated view and kept as its tag. A recycled view keeps
        // the previous card's text and images, so each field below must be set again for every
        // position.
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_card, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final People spot = getItem(position);

        // Boxed Boolean, which may be null; with null, no placeholder is chosen and the image view
        // keeps whatever it held.
        final  Boolean isMale = spot.getGender();

        socket.connect();

        // Sets the bare name first so a recycled view does not keep another person's age when this
        // birthday is missing or fails to parse.
        viewHolder.name.setText(spot.getFirst_name());
        try {
            // The birthday is a string of Unix seconds. It is formatted in the device's default
            // time zone, split into year, month and day, and the age is the number of whole years
            // from that date to today. For example, 86400 becomes 86400000 ms. If the value is
            // null or unparsable, the name is shown without the age.
            if (spot.getUser_birthday() != null) {
                        Long data = Long.parseLong(spot.getUser_birthday());
                        Date date = new Date(data * 1000L); // *1000 is to convert seconds to milliseconds
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // the format of your date
                        String formattedYear = sdf.format(date);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("MM"); // the format of your date
                        String formattedMonth = sdf1.format(date);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd"); // the format of your date
                        String formattedDay = sdf2.format(date);
                        // yearsBetween counts only whole years, so a birthday whose month and day
                        // have not yet come this year gives one year fewer.
                        Years AgeY = Years.yearsBetween(new LocalDate(Integer.parseInt(formattedYear), Integer.parseInt(formattedMonth), Integer.parseInt(formattedDay)), new LocalDate());

                        viewHolder.name.setText(spot.getFirst_name() + ", " + AgeY.getYears());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DateTime timeNow = DateTime.now();

        // Both bounds are in Unix seconds, matching the online value: 30 minutes and 12 hours (720
        // minutes) before now. For example, with now at 100000 s, minus30 is 98200 and minus720 is
        // 56800.
        Long minus30 = timeNow.minusMinutes(30).getMillis() / 1000;
        Long minus720 = timeNow.minusMinutes(720).getMillis()/ 1000;
        try {
                    Long aLong;

                    // The online value is the last-seen time as a string of Unix seconds. If it is
                    // null or not numeric, the catch below leaves the indicator as it already was.
                    aLong = Long.parseLong(spot.getOnline());


                    // Seen within the last 30 minutes shows the online icon; within 12 hours shows
                    // the not-online icon; anything older hides the indicator.
                    if (aLong > minus30) {
                        viewHolder.mNotification.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(R.drawable.online_1)
                                .into(viewHolder.mNotification);
                    } else if (aLong > minus720) {
                        viewHolder.mNotification.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(R.drawable.not_online_1)
                                .into(viewHolder.mNotification);
                    } else {
                        viewHolder.mNotification.setVisibility(View.GONE);
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The unit comes from the km string resource, not a fixed suffix.
        viewHolder.distance.setText(spot.getDistance() + " " + getContext().getResources().getString(R.string.km));
        viewHolder.match.setText(getContext().getResources().getString(R.string.compatibility));
        viewHolder.number1.setText(getContext().getResources().getString(R.string.number1) + ": " + spot.getNumber1() +  " %");
        viewHolder.number2.setText(getContext().getResources().getString(R.string.number2) + ": " + spot.getNumber2() +  " %");
        viewHolder.number3.setText(getContext().getResources().getString(R.string.number3) + ": " + spot.getNumber3() +  " %");
        viewHolder.work.setText(spot.getWork());


        // The order is: record the review, animate the card away, then notify over the socket.
        // Point(8000, 0) is far enough right to push the card off the stack.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadMe is read again on each press, so the id reflects the user stored at that
                // moment.
                new ReviewRequest(activity, new Me(getContext()).loadMe().get_id(), spot.get_id(), "yes").makeRequest();
                cardStackView.swipe(new Point(8000, 0), SwipeDirection.Right);

                if (socket == null) {
                    try {
                        // The adapter's socket is reused; a new one is built only if it has none.
                        socket = IO.socket(Me.BASE_URL);
                    } catch (URISyntaxException e) {
                        Log.d("myTag", e.getMessage());
                    }
                }
                socket.connect();

                // This timestamp is in milliseconds, while the birthday and online values are in
                // seconds.
                long timestamp = new Date().getTime();

                Me me = new Me(getContext());
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                name = spot.getFirst_name();
                userid = spot.get_id();

                JSONObject obj = new JSONObject();
                try {
                    obj.put("user", myId);
                    obj.put("recipient", userid);
                    obj.put("username", username);
                    obj.put("recipientname", name);
                    obj.put("time", timestamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After the toast, execution continues and the emit below still runs with
                    // whatever keys were put before the failure.
                    makeToast("something went wrong");
                }
                socket.emit("client-like:message", obj);
            }
        });

        // Mirrors the yes button, but records "no", swipes left with Point(-8000, 0) and emits
        // "client-visit:message".
        viewHolder.block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReviewRequest(activity, new Me(getContext()).loadMe().get_id(), spot.get_id(), "no").makeRequest();
                cardStackView.swipe(new Point(-8000, 0), SwipeDirection.Left);

                if (socket == null) {
                    try {
                        socket = IO.socket(Me.BASE_URL);
                    } catch (URISyntaxException e) {
                        Log.d("myTag", e.getMessage());
                    }
                }
                socket.connect();

                long timestamp = new Date().getTime();

                Me me = new Me(getContext());
                myId = me.loadMe().get_id();
                username = me.loadMe().getFirst_name();
                name = spot.getFirst_name();
                userid = spot.get_id();

                JSONObject obj = new JSONObject();
                try {
                    obj.put("user", myId);
                    // Uses spot.get_id() directly, which is the same value just stored in userid.
                    obj.put("recipient", spot.get_id());
                    obj.put("username", username);
                    obj.put("recipientname", name);
                    obj.put("time", timestamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                    makeToast("something went wrong");
                }
                socket.emit("client-visit:message", obj);
            }
        });


        // An empty URL skips the network and goes straight to the placeholder. Otherwise Picasso
        // fits and center-crops the image to the view and falls back to the placeholder only if
        // the load fails.
        String picurl = spot.getPicture();
        if(!picurl.equals("")) {
            Picasso.with(activity).load(picurl)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError() {
                            // This runs later, on load failure, and uses the isMale captured when
                            // the view was bound.
                            if (isMale != null) {
                                if (isMale) {
                                    Log.d("Picasso", "Image load failed");
                                    Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_male);
                                    // The resource bitmap is wrapped in a RoundedBitmapDrawable
                                    // before being set on the image view.
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), src);
                                    viewHolder.image.setImageDrawable(dr);
                                } else {
                                    Log.d("Picasso", "Image load failed");
                                    Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_female);
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), src);
                                    viewHolder.image.setImageDrawable(dr);
                                }
                            }
                        }
                    });
        }
        else {
            // This is the same gender choice as in onError, applied at once because there is no
            // URL to load.
            if (isMale != null) {
                if (isMale) {
                    Log.d("Picasso", "Image load failed");
                    Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_male);
                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), src);
                    viewHolder.image.setImageDrawable(dr);
                } else {
                    Log.d("Picasso", "Image load failed");
                    Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_female);
                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), src);
                    viewHolder.image.setImageDrawable(dr);
                }
            }
        }

        return convertView;
    }

    /**
     * Any exception from creating or showing the toast is printed instead of thrown, so a failed
     * message cannot break the click handler.
     */
    private void makeToast(String text) {
        try {
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void removeFirst() {
    }

    /**
     * Caches the findViewById lookups for one inflated item_card, so recycled views need no new
     * lookups. The button field is wired to buttonYes_1 and block to buttonNo_1.
     */
    private class ViewHolder {
        public TextView name;
        public TextView distance;
        public TextView match;
        public TextView number1;
        public TextView number2;
        public TextView number3;
        public TextView work;
        public TextView about;
        public TextView education;
        public ImageView image;
        public ImageButton button;
        public ImageButton block;
        public ImageView mNotification;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.item_card_name);
            distance = view.findViewById(R.id.item_card_distance);
            match = view.findViewById(R.id.match);
            number1 = view.findViewById(R.id.item_card_number1);
            number2 = view.findViewById(R.id.item_card_number2);
            number3 = view.findViewById(R.id.item_card_number3);
            work = view.findViewById(R.id.item_card_work);
            mNotification = view.findViewById(R.id.notification);
            image = view.findViewById(R.id.item_card_image);
            button = view.findViewById(R.id.buttonYes_1);
            block = view.findViewById(R.id.buttonNo_1);
        }

    }
}
