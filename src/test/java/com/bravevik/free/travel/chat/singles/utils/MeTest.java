/*
 * Robolectric tests of Me's on-device storage: empty results before any save, a save-and-load
 * round trip of Settings and People, and what logOut removes. Each step builds a new Me over the
 * same application context, so values must pass through storage rather than through one object's
 * fields.
 */
package com.bravevik.free.travel.chat.singles.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.models.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * nothingLoadsBeforeASave relies on storage starting empty for every test, which Robolectric's
     * per-test application gives.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nothingLoadsBeforeASave() {
        assertNull(new Me(context).loadMe());
        assertNull(new Me(context).loadSettings());
        // A missing id loads as the empty string, not null, unlike the profile and settings.
        assertEquals("", new Me(context).loadId());
    }

    @Test
    public void settingsAndProfileSurviveASaveAndLoad() {
        new Me(context).saveSettings(new Settings(true, false, false, true, false, 20L, 35L, 0L, 100L, "de"));
        People people = new People("u1", "about me", "Eva", "http://p/0", "", "", "", "", "eva@mail.test", "631152000",
                "school", "work", "hiking", "Prague", "", "", "50.1", "Rome", "1", "2", "3", "4",
                Arrays.asList("u2"), "1700000000", false, "false", 0, (Activity) null);
        new Me(people, context).saveMe();

        Settings settings = new Me(context).loadSettings();
        // Loaded values come back boxed, hence the comparisons with Boolean.TRUE and Long.valueOf.
        assertEquals(Boolean.TRUE, settings.getMen());
        assertEquals(Long.valueOf(35), settings.getAgeTop());
        assertEquals("de", settings.getLanguage());
        People loaded = new Me(context).loadMe();
        assertEquals("u1", loaded.get_id());
        assertEquals("Eva", loaded.getFirst_name());
        assertEquals("Prague", loaded.getLocation());
        assertEquals(Arrays.asList("u2"), loaded.getBlock());
        assertEquals(Boolean.FALSE, loaded.getGender());
    }

    @Test
    public void logOutClearsOnlyTheIdAndTheToken() {
        new Me("u1", context).saveId();
        new Me(context).saveToken("t1");
        new Me(context).saveUrl("http://map");
        // The socket value is set on the object and then saved from that same object, so both
        // calls must hit one instance.
        Me socket = new Me(context);
        socket.setSocket("chat");
        socket.saveSocket();
        new Me(context).saveLatitude(50.1f);
        new Me(context).setCalledP(true);
        new Me(new People("u1", "", "Eva", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                Arrays.asList(), "", true, "false", 0, (Activity) null), context).saveMe();

        new Me(context).logOut();

        // Every value except the id and token must survive logOut, including the saved profile.
        Me me = new Me(context);
        assertEquals("", me.loadId());
        assertEquals("", me.loadToken());
        assertEquals("http://map", me.loadUrl());
        assertEquals("chat", me.loadSocket());
        assertEquals(50.1f, me.loadLatitude(), 0f);
        assertEquals(true, me.loadCalledP());
        assertEquals("Eva", me.loadMe().getFirst_name());
    }
}
