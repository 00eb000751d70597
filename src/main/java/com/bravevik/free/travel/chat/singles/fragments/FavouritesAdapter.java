/*
 * Turns a list of People into profile cards in a RecyclerView grid, each showing a name, an avatar
 * and an online badge worked out from last-online epoch seconds. Tapping a card starts the
 * configured detail activity with the person's fields as extras. It also emits a
 * "client-visit:message" event on this adapter's Socket.IO socket. Half a second later it may show
 * a rating dialog, controlled by a "firstrun" flag in shared preferences. Binding connects the
 * shared socket when it is not connected, and detaching the adapter from its RecyclerView
 * disconnects it. updateData refills the same list in place and rebinds every row.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.DetailActivityFavourites;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.CircleTransform;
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

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.MyViewHolder> {

    /**
     * The caller's list is held by reference, so updateData and any outside change act on the same
     * list.
     */
    private ArrayList<People> mDataset;
    public Context mContext;
    /**
     * One socket per adapter, shared by every card. It stays null if IO.socket rejected the URI.
     */
    private Socket socket;
    /**
     * Rewritten on each card tap with the tapped person's name, read back from the intent.
     */
    private String username;
    /**
     * Activity launched on tap. Its simple name also goes into the extra-key prefix.
     */
    private Class<?> detailActivity;

    /**
     * Defaults to DetailActivityFavourites, so every extra key starts with
     * "com.bravevik.free.travel.chat.singles.DetailActivityFavourites.".
     */
    public FavouritesAdapter(ArrayList<People> myDataset, Context context) {
        this(myDataset, context, DetailActivityFavourites.class);
    }

    /**
     * A socket is created for each adapter instance. On a malformed URI the failure is only logged
     * and socket stays null. The cards open detailActivity, with extras under its own key prefix.
     */
    protected FavouritesAdapter(ArrayList<People> myDataset, Context context, Class<?> detailActivity) {
        this.detailActivity = detailActivity;
        try {
            socket = IO.socket(Me.BASE_URL);
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
        }
        mDataset = myDataset;
        mContext = context;
            // Joda time-zone data must be loaded before the DateTime and LocalDate calls in
            // binding. This runs again for each new adapter.
            JodaTimeAndroid.init(mContext);
    }
    /**
     * clear runs before addAll, so updatedItems must be a different list from the one held:
     * passing the same list would leave it empty. notifyDataSetChanged then rebinds every visible
     * row.
     */
    public void updateData(ArrayList<People> updatedItems) {
        mDataset.clear();
        mDataset.addAll(updatedItems);
        notifyDataSetChanged();
    }
    /** A pull swaps in new cards, and a page at its end lets its cards go: their socket closes, and a bind connects it again. */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (socket != null) socket.disconnect();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // API 19 and below inflate small_card_item, newer versions card_item_grid. Both layouts
        // must contain the ids MyViewHolder looks up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_card_item,
                    parent, false);
        } else {
             v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_grid,
                    parent, false);
        }

        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        new Me(mContext);

        People people;
        // A position at or past the end of the list returns without touching the holder, so a
        // recycled card keeps whatever it showed before.
        if (mDataset.size() > position && mDataset.size() != 0) {
            try {
                people = mDataset.get(position);
                // A null entry is turned into an exception so the same catch handles it: the stack
                // trace is printed and the bind is skipped.
                if (people == null) {
                    throw new Exception("Out of boundaries");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }


            final Boolean seen = people.getMessageSeen();

            Boolean fromMe = people.getMessageIsForMe();

            final String online = people.getOnline();
            String id = people.get_id();
            String name = people.getFirst_name();
            String message = people.getMessage();
            String picture = people.getPicture();
            Boolean gender = people.getGender();

            DateTime now = DateTime.now();
            // Online times are epoch seconds, so both cut-offs are divided by 1000. Example: now =
            // 100,000 s gives onlineStamp = 98,200 (30 minutes back) and recentStamp = 56,800 (720
            // minutes, 12 hours back).
            DateTime thirtyMinutesAgo = now.minusMinutes(30);
            long onlineStamp = thirtyMinutesAgo.getMillis() / 1000;
            DateTime twelveHoursAgo = now.minusMinutes(720);
            long recentStamp = twelveHoursAgo.getMillis() / 1000;

            // Badge rule with now = 100,000 s: online 99,000 is above 98,200 and shows online_1;
            // 60,000 is above 56,800 and shows not_online_1; 50,000 hides the badge. Both tests
            // are strict, so a value equal to a cut-off falls to the next branch. A null or
            // non-numeric online value goes to the catch and leaves the badge as the recycled
            // holder had it.
            try {
                Long onlineLong = Long.parseLong(online);
                if (onlineLong > onlineStamp) {
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.online_1)
                            .into(holder.mNotification);
                } else if (onlineLong > recentStamp) {
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.not_online_1)
                            .into(holder.mNotification);
                } else {
                    holder.mNotification.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            final String birthday = people.getUser_birthday();
            holder.mTextView.setText(people.getFirst_name());
            try {
                // The birthday is in epoch seconds, hence the multiplication by 1000. Year, month
                // and day are formatted in the device's default time zone, then rebuilt as a
                // LocalDate to count whole years up to today.
                Long birthdayTime = Long.parseLong(birthday);

                java.util.Date date = new java.util.Date(birthdayTime * 1000);

                SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
                String yearnum = formatYear.format(date);
                SimpleDateFormat formatMonth = new SimpleDateFormat("MM");
                String monthnum = formatMonth.format(date);
                SimpleDateFormat formatDay = new SimpleDateFormat("dd");
                String daynum = formatDay.format(date);
                LocalDate birthdate = new LocalDate(Integer.parseInt(yearnum), Integer.parseInt(monthnum), Integer.parseInt(daynum));
                LocalDate now1 = new LocalDate();
                Years years = Years.yearsBetween(birthdate, now1);
                // The name is also set before the birthday try, so a birthday that fails to parse
                // still leaves the name shown.
                holder.mTextView.setText(people.getFirst_name());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Connecting only when disconnected avoids reconnecting on every bind. It also undoes
            // the disconnect done in onDetachedFromRecyclerView.
            if (!socket.connected()) {
                socket.connect();
            }
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = mContext;
                    // The position is read at click time, not captured at bind time, because items
                    // may have moved since. NO_POSITION skips both the launch and the emit.
                    Integer adapterPosition = holder.getAdapterPosition();
                    if (mDataset.size() > adapterPosition && adapterPosition != RecyclerView.NO_POSITION) {

                        People people = mDataset.get(adapterPosition);
                        // Extras use package-qualified keys, and the detail screen must read
                        // exactly these names.
                        Intent intent = new Intent(context, detailActivity);
                        String key = "com.bravevik.free.travel.chat.singles." + detailActivity.getSimpleName() + ".";
                        intent.putExtra(key + "name", people.getFirst_name());
                        intent.putExtra(key + "picture", people.getPicture());
                        intent.putExtra(key + "picture1", people.getPicture1());
                        intent.putExtra(key + "picture2", people.getPicture2());
                        intent.putExtra(key + "picture3", people.getPicture3());
                        intent.putExtra(key + "picture4", people.getPicture4());
                        intent.putExtra(key + "birthday", people.getUser_birthday());
                        intent.putExtra(key + "about", people.getAbout());
                        intent.putExtra(key + "id", people.get_id());
                        intent.putExtra(key + "education", people.getEducation());
                        intent.putExtra(key + "online", people.getOnline());
                        intent.putExtra(key + "work", people.getWork());
                        intent.putExtra(key + "hobbies", people.getHobbies());
                        intent.putExtra(key + "gender", people.getGender());
                        intent.putExtra(key + "location", people.getLocation());
                        intent.putExtra(key + "androidID", people.getAndroidID());
                        intent.putExtra(key + "iosID", people.getIosID());
                        intent.putExtra(key + "latitude", people.getlatitude());
                        context.startActivity(intent);

                        // This timestamp is in milliseconds, unlike the second-based online times
                        // used for the badge.
                        Date date = new Date();
                        long timestamp = date.getTime();
                        Me me = new Me(mContext);

                        // Read back from the extra, so it equals people.getFirst_name().
                        username = intent.getStringExtra(key + "name");
                        String me_name = me.loadMe().getFirst_name();
                        String me_id = me.loadMe().get_id();

                        // A JSONException is only printed. The emit below still sends whatever
                        // fields were put before the failure.
                        JSONObject info = new JSONObject();
                        try {
                            info.put("user", me_id);
                            info.put("recipient", people.get_id());
                            info.put("username", me_name);
                            info.put("recipientname", username);
                            info.put("time", timestamp);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Emitted after startActivity, and only when the position check passed.
                        socket.emit("client-visit:message", info);
                    }
                    // The handler binds to the looper of the thread running the click, the main
                    // thread. The 500 ms check runs even when the position check failed.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
                            // A missing flag reads as true, so the first tap shows the dialog.
                            // Every button writes false. The negative button restores true after
                            // 7,200,000 ms and the neutral after 1,800,000 ms, while the positive
                            // button leaves it false. The restores are posted on this handler, so
                            // they run only if the process is still alive at that time.
                            if (sharedPreferences.getBoolean("firstrun", true)) {
                                AlertDialog.Builder builder;
                                // Only Lollipop and later get the intro dialog theme; older
                                // versions use the default builder.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogTheme_intro);

                                } else
                                    builder = new AlertDialog.Builder(mContext);
                                // Not cancelable, so only a button closes the dialog, and each
                                // button writes the flag.
                                builder.setTitle(mContext.getResources().getString(R.string.rate_header_2))
                                        .setMessage(mContext.getResources().getString(R.string.rate_text_2))
                                        .setCancelable(false)

                                        .setPositiveButton(mContext.getResources().getString(R.string.rate_it_now), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Opens the app's store listing through ACTION_VIEW
                                                // before marking the prompt as done.
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bravevik.free.travel.chat.singles"));
                                                mContext.startActivity(i);
                                                mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                                                        .putBoolean("firstrun", false).apply();
                                            }
                                        })
                                        .setNegativeButton(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                                                        .putBoolean("firstrun", false).apply();

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                                                                .putBoolean("firstrun", true).apply();
                                                    }
                                                }, 7200000);//2 hours
                                            }

                                        })
                                        .setNeutralButton(mContext.getResources().getString(R.string.remind_me_later), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                                                        .putBoolean("firstrun", false).apply();

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                                                                .putBoolean("firstrun", true).apply();
                                                    }
                                                }, 1800000);//30 minutes
                                            }

                                        });
                                // The title, message and buttons are looked up after show, when
                                // the dialog's views exist; before show the lookups could find
                                // nothing.
                                final AlertDialog dialog = builder.create();
                                if (mContext != null) {
                                    dialog.show();
                                }
                                TextView textView = dialog.findViewById(android.R.id.title);
                                if (textView != null) {
                                    textView.setTextSize(24);
                                }
                                TextView tv2 = dialog.findViewById(android.R.id.message);
                                Typeface typeface = ResourcesCompat.getFont(mContext, R.font.arial_rounded_mt_bold);
                                if (tv2 != null) {
                                    tv2.setTextSize(17);
                                    tv2.setTextColor(Color.parseColor("#424242"));
                                }
                                // button1, button2 and button3 are the platform ids of the
                                // positive, negative and neutral buttons. All three get the same
                                // color and size.
                                Button n = dialog.findViewById(android.R.id.button3);
                                n.setTextColor(mContext.getResources().getColor(R.color.nice_red));

                                Button n2 = dialog.findViewById(android.R.id.button2);
                                n2.setTextColor(mContext.getResources().getColor(R.color.nice_red));

                                Button n3 = dialog.findViewById(android.R.id.button1);
                                n3.setTextColor(mContext.getResources().getColor(R.color.nice_red));

                                n.setTextSize(17);
                                n2.setTextSize(17);
                                n3.setTextSize(17);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }
                        }
                    }, 500);
                }
            });
            // A non-empty picture URL loads through Picasso with CircleTransform. An empty one
            // uses a placeholder chosen by gender: true gives male, false gives female.
            // setCircular(false) with no corner radius set draws the placeholder unrounded.
            if (!picture.equals("")) {
                ImageView imageView = holder.mImageView;
                Picasso.with(mContext).load(picture)
                        .transform(new CircleTransform())
                        .into(imageView);
            }else if (gender){
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.placeholder_male);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                circularBitmapDrawable.setCircular(false);
                holder.mImageView.setImageDrawable(circularBitmapDrawable);
            } else if (!gender){
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.placeholder_female);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                circularBitmapDrawable.setCircular(false);
                holder.mImageView.setImageDrawable(circularBitmapDrawable);
            }
                    }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows rather than failing.
        return mDataset != null ? mDataset.size() : 0;
    }

    /**
     * Caches the card, name, avatar and badge views from either card layout. mNotification2 and
     * mText are not assigned here, so they hold null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;
        public CardView mCardView;
        public ImageView mNotification;
        public ImageView mNotification2;
        public TextView mText;

        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.tv_text);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);

        }
    }

    /**
     * Shows a long toast with the adapter's context. Any exception from building or showing it is
     * printed, not thrown.
     */
    private void makeToast(String str) {
        try {
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
