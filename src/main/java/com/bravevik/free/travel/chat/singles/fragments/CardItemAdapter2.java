/*
 * Fills the cards of a CardStackView from the item_card2 layout with one People record each: the
 * first name with an age, the distance in km, three percentage figures, the work text and a photo.
 * If there is no photo, or it fails to load, a placeholder chosen by gender is shown. It has no
 * buttons, socket, online indicator or review requests, so the cards are display only.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.internals.CardStackView;
import com.bravevik.free.travel.chat.singles.models.People;


import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class CardItemAdapter2 extends ArrayAdapter<People> {

    /**
     * Used as the Picasso context for loading photos.
     */
    private Activity activity;
    private CardStackView cardStackView;

    public CardItemAdapter2(Activity activity, CardStackView cardStackView) {
        // Passes 0 as the layout resource because getView inflates item_card2 itself.
        super(activity, 0);
        this.activity = activity;
        this.cardStackView = cardStackView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new view is inflated only when there is nothing to recycle. A reused view still shows
        // the previous card, so every field below is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_card2, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        People item = getItem(position);

        // Unlike CardItemAdapter, there is no null check here. A null or non-numeric birthday
        // makes parseLong throw, the catch below absorbs it, and the name is shown without the
        // age.
        String age = item.getUser_birthday();
        final  Boolean isMale = item.getGender();

        // Sets the bare name first so a recycled view does not keep another person's age when
        // parsing fails.
        viewHolder.name.setText(item.getFirst_name());
        try {
            Long data = Long.parseLong(age);
            Date date = new Date(data * 1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); // the format of your date
            String formattedYear = sdf.format(date);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM"); // the format of your date
            String formattedMonth = sdf1.format(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd"); // the format of your date
            String formattedDay = sdf2.format(date);
            // The birthday seconds are formatted into year, month and day in the device's default
            // time zone. yearsBetween then counts whole years to today, so a birthday not yet
            // reached this year counts one year fewer.
            Years AgeY = Years.yearsBetween(new LocalDate(Integer.parseInt(formattedYear), Integer.parseInt(formattedMonth), Integer.parseInt(formattedDay)), new LocalDate());

            viewHolder.name.setText(item.getFirst_name() + ", " + AgeY.getYears());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses a fixed " km" suffix rather than the string resource used by CardItemAdapter.
        viewHolder.distance.setText(item.getDistance() + " km");
        viewHolder.match.setText(getContext().getResources().getString(R.string.compatibility));
        viewHolder.number1.setText(getContext().getResources().getString(R.string.number1) + ": " + item.getNumber1() +  " %");
        viewHolder.number2.setText(getContext().getResources().getString(R.string.number2) + ": " + item.getNumber2() +  " %");
        viewHolder.number3.setText(getContext().getResources().getString(R.string.number3) + ": " + item.getNumber3() +  " %");
        viewHolder.work.setText(item.getWork());


        String picurl = item.getPicture();
        // An empty URL goes straight to the placeholder. Otherwise Picasso fits and center-crops
        // the image to the view and uses the placeholder only on a failed load.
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
                            // A null gender sets no placeholder, so the image view keeps whatever
                            // it held before.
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
                    });
        }
        else {
            // This is the same gender-based placeholder, chosen at once because there is no URL to
            // load.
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

    private void removeFirst() {

    }

    /**
     * Caches the lookups for one inflated item_card2. Only the text views and the image view are
     * looked up here.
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

        public ViewHolder(View view) {
            name = view.findViewById(R.id.item_card_name);
            distance = view.findViewById(R.id.item_card_distance);
            match = view.findViewById(R.id.match);
            number1 = view.findViewById(R.id.item_card_number1);
            number2 = view.findViewById(R.id.item_card_number2);
            number3 = view.findViewById(R.id.item_card_number3);
            work = view.findViewById(R.id.item_card_work);
            image = view.findViewById(R.id.item_card_image);
        }

    }
}
