package com.bravevik.free.travel.chat.singles.fragments;

import android.app.Activity;

import com.bravevik.free.travel.chat.singles.activities.DetailActivity1;
import com.bravevik.free.travel.chat.singles.models.People;

import java.util.ArrayList;

/**
 * The online and nearby grids: the favourites cards, opening DetailActivity1.
 */
public class PeopleAdapterTest extends FavouritesAdapter {

    public PeopleAdapterTest(ArrayList<People> myDataset, Activity context) {
        super(myDataset, context, DetailActivity1.class);
    }
}
