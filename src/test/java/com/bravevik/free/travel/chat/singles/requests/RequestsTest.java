/*
 * Robolectric tests that drive the app's request classes against TestServer and then read back
 * what the server and the device stored. The server starts once per class, but each test signs in
 * two new users, Anna and Ben. Anna's id and token are saved through Me, so the requests act as
 * her. The requests answer asynchronously, so each test polls with TestServer.waitFor before it
 * asserts. Checks go through the server's own endpoints, MatchFragment's loader, started
 * activities and toasts.
 */
package com.bravevik.free.travel.chat.singles.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.fragments.MatchFragment;
import com.bravevik.free.travel.chat.singles.models.Matches;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.android.volley.NetworkDispatcher;
import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The request classes no screen calls yet, and the list rules, run against the stand-in as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * A bare Activity, rebuilt for every test; it is the context each request gets, and the place
     * where started activities and toasts are observed.
     */
    private Activity activity;
    /**
     * The server ids and session tokens of Anna (a) and Ben (b); tokenB is used only to read or
     * act as Ben.
     */
    private String a, tokenA, b, tokenB;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so tests share one server and keep apart only through the fresh
        // users signIn makes.
        TestServer.start();
    }

    /** Anna is signed in on this device; Ben on another. */
    @Before
    public void signIn() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookSdk.sdkInitialize(activity); // as LoginActivity does
        // A random suffix gives each test sign-in ids that no other test uses.
        String run = UUID.randomUUID().toString();
        JSONObject anna = TestServer.signIn("fb-anna-" + run, "Anna", "female");
        JSONObject ben = TestServer.signIn("fb-ben-" + run, "Ben", "male");
        a = anna.getString("_id");
        tokenA = anna.getString("token");
        b = ben.getString("_id");
        tokenB = ben.getString("token");
        // Saving the id and then the token through Me lets every request below find Anna as its
        // signed-in user.
        new Me(a, activity).saveId();
        new Me(activity).saveToken(tokenA);
    }

    /**
     * Reads a user's record from the server's "me" endpoint with Anna's token and returns its
     * "data" object.
     */
    private JSONObject me(String id) throws Exception {
        return new JSONObject(TestServer.call("me?_id=" + id, tokenA, null)).getJSONObject("data");
    }

    /**
     * Polls until Me holds a saved profile; loadMe gives null before any save, so a non-null
     * result marks the request's follow-up as done.
     */
    private void waitForSavedProfile() throws Exception {
        TestServer.waitFor(() -> new Me(activity).loadMe() != null);
    }

    /**
     * Calls the loader's loadInBackground directly on the test thread, so the match list is
     * computed synchronously and reduced to ids.
     */
    private List<String> matchesOfAnna() {
        List<String> ids = new ArrayList<>();
        List<Matches> list = new MatchFragment.AppListLoader(activity, a).loadInBackground();
        for (Matches m : list) ids.add(m.get_id());
        return ids;
    }

    @Test
    public void locationRequestStoresTheTripAndSavesTheProfile() throws Exception {
        new LocationRequest(activity, a, "Lisbon", 1700000000L, 1700600000L, "https://maps.example/lisbon").makeRequest();
        waitForSavedProfile();
        assertEquals("Lisbon", new Me(activity).loadMe().getLocation());
        JSONObject u = me(a);
        assertEquals("Lisbon", u.getString("location"));
        assertEquals("https://maps.example/lisbon", u.getString("locationUrl"));
        // The server hands the dates back as text, so the epoch seconds are compared as strings.
        assertEquals("1700600000", u.getString("endDate"));
    }

    @Test
    public void searchRequestStoresTheSearchAndSavesTheProfile() throws Exception {
        new SearchRequest(activity, a, "Rome", 1700000000L, 1700600000L).makeRequest();
        waitForSavedProfile();
        assertEquals(a, new Me(activity).loadMe().get_id());
        JSONObject u = me(a);
        assertEquals("Rome", u.getString("search"));
        assertEquals("1700000000", u.getString("startDateSearch"));
    }

    @Test
    public void reportRequestIsKept() throws Exception {
        new ReportRequest(activity, a, b, "fake profile").makeRequest();
        // Waits for exactly one report, so the single entry read next must be this request's.
        TestServer.waitFor(() -> new JSONArray(TestServer.call("reports?_id=" + a, tokenA, null)).length() == 1);
        JSONObject report = new JSONArray(TestServer.call("reports?_id=" + a, tokenA, null)).getJSONObject(0);
        assertEquals(b, report.getString("target"));
        assertEquals("fake profile", report.getString("result"));
    }

    @Test
    public void reverseReviewRecordsTheTargetsYesForTheUser() throws Exception {
        new ReverseReviewRequest(activity, a, b, "yes").makeRequest();
        TestServer.waitFor(() -> TestServer.call("likes?_id=" + a, tokenA, null).contains(b));
        // The yes is one-way: it shows in Anna's likes but not in Ben's.
        assertFalse(TestServer.call("likes?_id=" + b, tokenB, null).contains(a));
    }

    @Test
    public void editRequestsChangeTheProfileAndStoreThePhoto() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        new EditRequest(activity, "de", "university", "pilot", "chess", "Anna Maria", "hi", a, photo, null, null, null,
                null, false, activity.getPackageName()).makeRequest();

        // its follow-up ProfileRequest saves the profile and opens the profile page
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peekNextStartedActivity in the wait leaves the intent queued, and getNextStartedActivity
        // takes it here.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("4", home.getStringExtra("position"));
        assertEquals("Anna Maria", new Me(activity).loadMe().getFirst_name());
        JSONObject u = me(a);
        assertEquals("pilot", u.getString("work"));
        assertEquals("de", u.getString("language"));
        // The edit sends no gender, so the value from sign-in remains.
        assertEquals("female", u.getString("gender"));
        // Downloads the stored picture from the URL the server returns and compares it byte for
        // byte with the uploaded file.
        try (InputStream in = new URL(u.getString("picture")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // The second edit sends no photo; waiting on the first name shows the server has applied
        // it before the language is checked.
        new EditRequest0(activity, "fr", "school", "cook", "tennis", "Anna", "bye", a, null, null, null, null, null).makeRequest();
        TestServer.waitFor(() -> me(a).getString("first_name").equals("Anna"));
        assertEquals("fr", me(a).getString("language"));
    }

    @Test
    public void mutualYesShowsInMatchesAndABlockedUserLeavesTheLists() throws Exception {
        // Saves Anna's profile first, because the match loader reads her birthday from the saved
        // profile.
        new ProfileRequest(activity, a).makeRequest(); // as the start does: the loader sends the saved profile's birthday
        waitForSavedProfile();
        // Ben's yes is posted directly as Ben; on its own it is not a match, so Anna's list must
        // still lack him.
        TestServer.call("review", tokenB, new JSONObject().put("user", b).put("target", a).put("result", "yes"));
        assertFalse(matchesOfAnna().contains(b));
        new ReviewRequest(activity, a, b, "yes").makeRequest();
        TestServer.waitFor(() -> matchesOfAnna().contains(b));

        // The block must reach both Anna's saved block list and the server: Ben leaves her matches
        // and she leaves his relate_no list.
        new BlockRequest(activity, a, b).makeRequest();
        TestServer.waitFor(() -> new Me(activity).loadMe().getBlock().contains(b));
        assertFalse(matchesOfAnna().contains(b));
        assertFalse(TestServer.call("relate_no?_id=" + b, tokenB, new JSONObject()).contains(a));
    }

    @Test
    public void callWithoutValidTokenIsRefused() throws Exception {
        // logOut clears the saved id and token, so the request goes out unauthorised; the error
        // toast shows and the server's location stays empty.
        new Me(activity).logOut();
        new LocationRequest(activity, a, "Oslo", 1700000000L, 1700600000L, "").makeRequest();
        TestServer.waitFor(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", me(a).getString("location"));
    }

    /**
     * Counts live Volley NetworkDispatcher threads in the whole JVM.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aRequestsQueueStopsOnceItsAnswerIsIn() throws Exception {
        // The count before the request is the baseline; returning to it after the report arrives
        // shows the request's queue stopped its dispatchers.
        long before = volleyThreads();
        new ReportRequest(activity, a, b, "spam").makeRequest();
        TestServer.waitFor(() -> TestServer.call("reports?_id=" + a, tokenA, null).contains("spam") && volleyThreads() == before);
    }
}
