package com.bravevik.free.travel.chat.singles.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.fragments.ChatFragment;
import com.bravevik.free.travel.chat.singles.fragments.ChatFragmentTest;
import com.bravevik.free.travel.chat.singles.fragments.LikesFragmentTest;
import com.bravevik.free.travel.chat.singles.fragments.LikesFragmentToPay;
import com.bravevik.free.travel.chat.singles.fragments.MatchFragment;
import com.bravevik.free.travel.chat.singles.fragments.PeopleFragment2;
import com.bravevik.free.travel.chat.singles.fragments.PeopleFragmentCity;
import com.bravevik.free.travel.chat.singles.fragments.PeopleFragmentTest;
import com.bravevik.free.travel.chat.singles.fragments.ProfileFragment;
import com.bravevik.free.travel.chat.singles.fragments.ProfileFragmentTest;
import com.bravevik.free.travel.chat.singles.fragments.StateFragment;
import com.bravevik.free.travel.chat.singles.fragments.VisitsFragmentTest;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.facebook.FacebookSdk;

/**
 * The app's main screen: a pager with every page of the app. It opens on the page that the String
 * extra "position" names and stores the name of the shown page through Me's socket value.
 */
public class HomeActivity extends AppCompatActivity {

    /** Page names, by position; the chat and match lists reload on live messages only while "chat" shows. */
    public static final String[] PAGES = {"profile", "people", "online", "nearby", "settings", "filters",
            "chat", "likes", "likes", "visits", "chat", "chat"};
    private static final int[] TITLES = {R.string.page_profile, R.string.page_people, R.string.page_online,
            R.string.page_nearby, R.string.page_settings, R.string.page_filters, R.string.page_matches,
            R.string.page_likes, R.string.page_likes_premium, R.string.page_visits, R.string.page_chat,
            R.string.page_peers};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_home);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new ProfileFragment();
                    case 1: return new PeopleFragment2();
                    case 2: return new PeopleFragmentTest();
                    case 3: return new PeopleFragmentCity();
                    case 4: return new ProfileFragmentTest();
                    case 5: return new StateFragment();
                    case 6: return new MatchFragment();
                    case 7: return new LikesFragmentTest();
                    case 8: return new LikesFragmentToPay();
                    case 9: return new VisitsFragmentTest();
                    case 10: return new ChatFragment();
                    default: return new ChatFragmentTest();
                }
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        String position = getIntent().getStringExtra("position");
        int page = position == null ? 0 : Integer.parseInt(position);
        pager.setCurrentItem(page, false);
        showPage(page);
    }

    private void showPage(int position) {
        Me me = new Me(this);
        me.setSocket(PAGES[position]);
        me.saveSocket();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_privacy) {
            startActivity(new Intent(this, PrivacyActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_terms) {
            startActivity(new Intent(this, TermsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
