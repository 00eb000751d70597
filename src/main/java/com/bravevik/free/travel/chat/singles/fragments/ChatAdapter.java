/*
 * Shows a list of chat contacts as cards in a RecyclerView, each with a name, last message, avatar
 * and status icons. Rows are bound from an ArrayList of People and read the static bold marker
 * held in ChatFragmentTest. That marker can override a row's message text and style, and a click
 * on the card clears it. The click also starts ChatActivity with the contact's profile fields as
 * Intent extras. Last-online time in epoch seconds chooses between an online icon, a
 * recently-online icon or no icon.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.ChatActivity;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.CircleTransform;

import java.util.ArrayList;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
    /**
     * Holds the caller's list object itself, so changes the caller makes to it show up on the next
     * bind or count.
     */
    private ArrayList<People> mDataset;
    public Context mContext;

    /**
     * Looks up the six views of one card once, so binding only sets their contents.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView mTextView;
        public TextView mText;
        public ImageView mImageView;
        public ImageView mNotification;
        public ImageView mNotification2;

        public MyViewHolder(View v) {
            super(v);
            mCardView = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.tv_text);
            mText = v.findViewById(R.id.tv_blah);
            mImageView = v.findViewById(R.id.iv_image);
            mNotification = v.findViewById(R.id.notification);
            mNotification2 = v.findViewById(R.id.notification2);
        }
    }

    /**
     * The Joda time setup runs here, before any row is bound, because each bind calls
     * DateTime.now().
     */
    public ChatAdapter(ArrayList<People> myDataset, Context context) {
        mDataset = myDataset;
        mContext = context;
        JodaTimeAndroid.init(mContext);
    }

    /**
     * Devices at API level 19 (KitKat) or lower get the small_card_item layout; newer ones get
     * card_item. Both layouts must contain every view id that MyViewHolder looks up.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        LayoutInflater inflater;
        View v;
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
            inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.small_card_item, parent, false);
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.card_item, parent, false);
        }
        return new MyViewHolder(v);
    }

    /**
     * If the entry at i is null, the method returns early and the holder keeps whatever it showed
     * before. Views are only set when their branch runs.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        final String to = mContext.getResources().getString(R.string.to);
        // Skips binding when i is outside the list, so a list that shrank before this call does
        // not throw here.
        if (mDataset.size() > i && mDataset.size() != 0) {
            final People people;
            try {
                people = mDataset.get(i);
                if(people == null) {throw new Exception ("Out of boundaries");}
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Boolean message_seen = people.getMessageSeen();
            Boolean message_for_me = people.getMessageIsForMe();
            String online = people.getOnline();
            String id = people.get_id();
            String name = people.getFirst_name();
            String message = people.getMessage();
            String picture = people.getPicture();
            Boolean isMan = people.getGender();
            DateTime now = org.joda.time.DateTime.now();
            // Thresholds in epoch seconds: 30 minutes ago and 12 hours ago
            Long now_30 = now.minusMinutes(30).getMillis() / 1000;
            // Worked example with now at 1,000,000 s: now_30 is 998,200 and now_day is 956,800. An
            // online value of 999,000 gets the online icon, 970,000 gets the not-online icon, and
            // 900,000 hides the icon.
            Long now_day = now.minusMinutes(30 * 24).getMillis() / 1000;
            // A non-numeric online string, or a null seen/for-me flag, throws here and is caught.
            // Both indicators and the message typeface are then left from the holder's previous
            // binding.
            try {
                Long onl = Long.parseLong(online);
                if (onl > now_30) {
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.online_1).into(holder.mNotification);
                }else if (onl > now_day) {
                    holder.mNotification.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(R.drawable.not_online_1).into(holder.mNotification);
                }else{
                    holder.mNotification.setVisibility(View.GONE);
                }
                // A message counts as unread only when it is addressed to this user and not yet
                // seen; that case gets bold text and a visible second indicator.
                if(!(message_seen) && message_for_me){
                    holder.mText.setTypeface(null, Typeface.BOLD);
                    Picasso.with(mContext).load(R.drawable.not).into(holder.mNotification2);
                    holder.mNotification2.setVisibility(View.VISIBLE);
                }else{
                    holder.mText.setTypeface(null, Typeface.NORMAL);
                    Picasso.with(mContext).load(R.drawable.not).into(holder.mNotification2);
                    holder.mNotification2.setVisibility(View.GONE);
                }
            }catch (Exception e) {e.printStackTrace();}
            // An empty message shows as blank text in colorPrimary; any other message shows in
            // grey_900.
            if (message.equals("")) {
                holder.mText.setText("");
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            } else {
                holder.mText.setText(message);
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.grey_900));
            }
            // Runs after the unread styling, so when this row's id matches the shared marker, it
            // forces bold and replaces the text with boldMessage.
            if (ChatFragmentTest.bold.equals(id)){
                holder.mText.setTypeface(null, Typeface.BOLD);
                holder.mText.setText(ChatFragmentTest.boldMessage);
            }
            holder.mTextView.setText(name);
            // The listener reads the holder's position at click time rather than the bound index
            // i. This way it opens the contact currently in that slot even if items moved after
            // binding.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final Context context = mContext;
                    holder.mText.setTypeface(null, Typeface.NORMAL);
                    // Clears the shared marker so later binds stop forcing bold text on this
                    // contact.
                    ChatFragmentTest.bold = "";
                    ChatFragmentTest.boldMessage = "";
                    Integer position = holder.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) while the item is removed or
                    // awaiting layout. The size check also guards against a list that shrank since
                    // binding.
                    if (mDataset.size() > position && position != RecyclerView.NO_POSITION) {
                        People people = mDataset.get(position);
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.name", people.getFirst_name());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture", people.getPicture());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture1", people.getPicture1());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture2", people.getPicture2());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture3", people.getPicture3());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.picture4", people.getPicture4());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.birthday", people.getUser_birthday());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.about", people.getAbout());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.id", people.get_id());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.education", people.getEducation());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.work", people.getWork());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.hobbies", people.getHobbies());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.location", people.getLocation());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.androidID", people.getAndroidID());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.iosID", people.getIosID());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.online", people.getOnline());
                        // Unlike the other extras, callee is a fixed value that tells ChatActivity
                        // the screen was opened from this list.
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.callee", "chat");
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.gender", people.getGender());
                        intent.putExtra("com.bravevik.free.travel.chat.singles.ChatActivity.latitude", people.getlatitude());

                        context.startActivity(intent);
                    }
                }
            });
            // A non-empty picture URL is loaded through Picasso and cropped to a circle. An empty
            // one falls back to a local placeholder picked by gender.
            if (!picture.equals("")) {
                ImageView avatar = holder.mImageView;
                Picasso
                        .with(mContext)
                        .load(picture)
                        .transform(new CircleTransform())
                        .into(avatar);
            }
            else {
                if(isMan) {
                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.placeholder_male);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), icon);
                    // Makes the placeholder circular to match the CircleTransform used for loaded
                    // pictures.
                    roundedBitmapDrawable.setCircular(true);
                    holder.mImageView.setImageDrawable(roundedBitmapDrawable);
                }else  if(!isMan) {
                    Bitmap icon1 = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.placeholder_female);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), icon1);
                    roundedBitmapDrawable.setCircular(true);
                    holder.mImageView.setImageDrawable(roundedBitmapDrawable);
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called for it.
        return (mDataset != null) ? mDataset.size() : 0;
    }

    /**
     * Shows a long toast with the given text; any exception from creating or showing it is printed
     * and does not propagate.
     */
    private void makeToast(String mensaje){
        try {
            Toast.makeText(mContext, mensaje, Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
