package com.bravevik.free.travel.chat.singles.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevik.free.travel.chat.singles.R;

/**
 * A plain screen about the app.
 */
public class ActivityAboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
    }
}
