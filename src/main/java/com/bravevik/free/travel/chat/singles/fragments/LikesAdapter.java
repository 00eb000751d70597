package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;

import com.bravevik.free.travel.chat.singles.activities.DetailActivityLikes;
import com.bravevik.free.travel.chat.singles.models.People;

import java.util.ArrayList;

/**
 * The likes grid: the favourites cards, opening DetailActivityLikes.
 */
public class LikesAdapter extends FavouritesAdapter {

    public LikesAdapter(ArrayList<People> myDataset, Activity context) {
        super(myDataset, context, DetailActivityLikes.class);
    }
}
