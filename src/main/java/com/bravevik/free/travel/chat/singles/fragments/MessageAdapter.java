/*
 * Adapts a list of chat messages to ListView rows, with the caller's list as its backing store.
 * getView reuses row views through a tagged ViewHolder and then restyles each row fully. Each row
 * is aligned and coloured by sender, switched between text and image content, and stamped with a
 * formatted time. setAlignment must run before the content branch, because the image branch
 * replaces the bubble background that it sets.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.models.ChatMessage;
import com.bravevik.free.travel.chat.singles.utils.RoundedCornersTransform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Activity context;
    /**
     * The same list object the caller passed in. The add methods grow it directly, so caller and
     * adapter always see the same messages.
     */
    private final List<ChatMessage> chatMessages;

    public MessageAdapter(Activity context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }

    @Override
    public int getCount() {
        if(chatMessages != null) {
            return chatMessages.size();
        }else{
            return 0;
        }
    }

    @Override
    public ChatMessage getItem(int position) {
        if(chatMessages != null) {
            return chatMessages.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when messages are inserted
        // before others.
        return position;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {

        ViewHolder holder;
        ChatMessage chatMessage = getItem(i);

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps its holder in the view tag, so findViewById runs only when a row is
        // first inflated.
        if(v == null){

            v = vi.inflate(R.layout.list_item_chat_message, null);
            holder = createViewHolder(v);
            v.setTag(holder);
        }
        else{
            holder = (ViewHolder) v.getTag();
        }

        setAlignment(holder, chatMessage.getIsme());


        String message = chatMessage.getMessage();


        // An empty message string marks an image message, and the picture URL is loaded instead of
        // text.
        if(!"".equals(message)){
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setText(chatMessage.getMessage());
            holder.pictureMessage.setVisibility(View.GONE);
            holder.txtInfo.setVisibility(View.VISIBLE);
        }else{
            holder.txtMessage.setVisibility(View.GONE);
            try {
                Picasso.with(context).load(chatMessage.getPicture()).resize(500, 500).transform(new RoundedCornersTransform()).into(holder.pictureMessage);
                holder.txtInfo.setVisibility(View.VISIBLE);
                holder.pictureMessage.setVisibility(View.VISIBLE);
            }catch(Exception e){
                e.printStackTrace();
                Picasso.with(context).load(R.drawable.placeholder_female).resize(500, 500);
                holder.pictureMessage.setVisibility(View.GONE);
                holder.txtInfo.setVisibility(View.GONE);
            }
            // Replaces the outgoing or incoming background that setAlignment just set, so image
            // messages use one background whichever side they are on.
            holder.contentWithBG.setBackgroundResource(R.drawable.incoming_picture);
        }

        boolean isMe = chatMessage.getIsme();
        int timestamp = chatMessage.getTime();

        // The L makes the product a long. A time of 1,700,000,000 s times 1000 would overflow int
        // arithmetic and give a wrong date. The result is formatted in the device time zone and
        // locale.
        Date date = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm"); // the format
        String formattedTime = sdf.format(date);

        if (isMe){
            formattedTime = formattedTime.concat("");
        }


        holder.txtInfo.setText(formattedTime);




        return v;
    }

    /**
     * Only grows the list. The ListView redraws after notifyDataSetChanged() is called on the
     * adapter.
     */
    public void add(ChatMessage message) {
        chatMessages.add(message);
    }

    public void add(List<ChatMessage> messages) {
        chatMessages.addAll(messages);
    }

    private void setAlignment(ViewHolder holder, boolean isMe) {
        if (isMe) {
            holder.contentWithBG.setBackgroundResource(R.drawable.outgoing);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // Clears the left rule before adding the right one, because a recycled row may still
            // carry the rule from a message on the other side. Keeping both rules would stretch
            // the content across the row.
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);

            layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtMessage.setLayoutParams(layoutParams);

            holder.txtMessage.setTextColor(Color.parseColor("#ffffff"));
            holder.txtMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.txtMessage.setPadding(25,15,25,15);

            // pictureMessage gets the same LayoutParams object as txtMessage, so the image takes
            // the same gravity as the text.
            holder.pictureMessage.setLayoutParams(layoutParams);
            holder.pictureMessage.setPadding(25,15,25,15);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.txtInfo.setLayoutParams(layoutParams);
        }
        else{
            holder.contentWithBG.setBackgroundResource(R.drawable.incoming);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            holder.content.setLayoutParams(lp);

             layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(layoutParams);

            holder.txtMessage.setTextColor(context.getResources().getColor(R.color.grey_800));
            holder.txtMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.txtMessage.setPadding(25,15,25,15);

            holder.pictureMessage.setLayoutParams(layoutParams);
            holder.pictureMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.pictureMessage.setPadding(25,15,25,15);

            layoutParams = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.txtInfo.setLayoutParams(layoutParams);
        }
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtInfo = v.findViewById(R.id.txtInfo);
        holder.content = v.findViewById(R.id.content);
        holder.contentWithBG = v.findViewById(R.id.contentWithBackground);
        holder.txtMessage = v.findViewById(R.id.txtMessage);
        holder.pictureMessage = v.findViewById(R.id.pictureMessage);

        return holder;
    }

    private static class ViewHolder {
        public TextView txtMessage;
        public ImageView pictureMessage;
        public TextView txtInfo;
        public LinearLayout content;
        public LinearLayout contentWithBG;
    }

}
