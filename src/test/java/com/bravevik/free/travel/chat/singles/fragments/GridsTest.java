/*
 * Robolectric tests that drive the grid pages of HomeActivity against TestServer, which is started
 * once for the class. startServer signs in the other user B once and records B's position. Before
 * each test, signIn logs the local user in and stores a position close to B's, so each grid's
 * first load lists B and usually no one else. Tests pick a page by its "position" extra, then wait
 * on the RecyclerView's children or adapter. They trigger loads by calling the page's onRefresh,
 * and check the detail screen a card starts, the adapter replaced by each load, and when sockets
 * close. freshGuards resets the pages' static load guards after each test.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.TestServer;
import com.bravevik.free.travel.chat.singles.activities.DetailActivity1;
import com.bravevik.free.travel.chat.singles.activities.DetailActivityFavourites;
import com.bravevik.free.travel.chat.singles.activities.DetailActivityLikes;
import com.bravevik.free.travel.chat.singles.activities.HomeActivity;
import com.bravevik.free.travel.chat.singles.activities.LoginActivity;
import com.bravevik.free.travel.chat.singles.models.Settings;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.location.LocationListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Each grid page fills with another user B from the stand-in, refreshes, and a card opens B's profile. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
    /**
     * The server's signin reply for B, read by tests and helpers for "token" and "_id". It is
     * static because startServer fills it once for all tests.
     */
    private static JSONObject b;
    /**
     * The app's local store for the signed-in user, rebuilt in each signIn and read for the user's
     * id, token and stored position.
     */
    private Me me;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
        // B uses this app, so is online now, and is staying in Prague
        b = new JSONObject(TestServer.call("signin", null, new JSONObject().put("facebookId", "200").put("first_name", "Berta")
                .put("gender", "female").put("birthday", "631152000").put("package_name", "com.bravevik.free.travel.chat.singles")));
        // Records B's position with B's token. signIn stores the local user 0.01 degree away on
        // each axis, so distance filters on the online and nearby pages keep B.
        TestServer.call("hotel?lat=50.09&long=14.43", b.getString("token"), null);
    }

    @Before
    public void signIn() throws Exception {
        // Location permissions are granted before the login screen is built, so permission checks
        // made by the screens after it find them held.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The click signs in through the server and does not block. The wait below polls until a
        // token has been stored.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.login_button).performClick();
        me = new Me(RuntimeEnvironment.getApplication());
        TestServer.waitFor(() -> me.loadToken().length() > 0);
        // Tests that move the local user away restore these same values before they expect B to
        // show again.
        me.saveLatitude(50.08f);
        me.saveLongtitude(14.42f);
    }


    /** Opens HomeActivity on the page (pulled to refresh if it loads only then), waits for B's card, taps it and opens the screen started. */
    private Activity openFromGrid(String position, boolean pull, Class<? extends Activity> detail) throws Exception {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", position);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The same
        // position string therefore picks both the start page through the extra and the fragment
        // looked up here.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_container);
        // The private listener field of SwipeRefreshLayout is read to show that the page itself is
        // the refresh listener. Calling its onRefresh directly then stands for a real pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        assertSame(page, listener.get(swipe));
        // Pages that fill only on a pull, such as position "8" in the likes test, get one here
        // before the wait.
        if (pull) ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();

        RecyclerView grid = page.getView().findViewById(R.id.rv_recycler_view);
        // Exactly one card is expected, and it must carry B's name. A leftover user from another
        // test would keep this wait from ending.
        TestServer.waitFor(() -> grid.getChildCount() == 1
                && "Berta".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_text)).getText().toString()));
        grid.getChildAt(0).findViewById(R.id.card_view).performClick();
        // Robolectric records the started intent instead of launching it. The test reads it,
        // checks its target class, and builds the detail screen from it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(detail.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(detail, opened).setup().get();
        assertEquals("Berta", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        return screen;
    }

    @Test
    public void onlineAndNearbyGridsOpenDetailActivity1() throws Exception {
        // Positions "2" and "3" are the online and nearby pages, which both open DetailActivity1.
        Activity profile = openFromGrid("2", false, DetailActivity1.class);
        // B is a woman without a photo
        Field image = BaseSliderView.class.getDeclaredField("mRes");
        image.setAccessible(true);
        assertEquals(R.drawable.placeholder_female, image.getInt(((SliderLayout) profile.findViewById(R.id.slider)).getCurrentSlider()));
        openFromGrid("3", false, DetailActivity1.class);
    }

    @Test
    public void likesGridsOpenDetailActivityLikes() throws Exception {
        // B's "yes" review with the local user as target gives the likes pages (positions "7" and
        // "8") an entry.
        TestServer.call("review", b.getString("token"),
                new JSONObject().put("user", b.getString("_id")).put("target", me.loadId()).put("result", "yes"));
        openFromGrid("7", false, DetailActivityLikes.class);
        // Position "8" is filled only after a pull, so it is opened with pull set to true.
        openFromGrid("8", true, DetailActivityLikes.class);
    }

    @Test
    public void visitsGridOpensDetailActivityFavourites() throws Exception {
        // A socket client separate from the app emits the visit as B. The poll below waits until
        // the server lists it, so the visits page finds it on its first load.
        Socket socket = IO.socket(TestServer.url);
        socket.connect();
        socket.emit("client-visit:message", new JSONObject().put("user", b.getString("_id")).put("recipient", me.loadId())
                .put("username", "Berta").put("recipientname", "Alex").put("time", System.currentTimeMillis()));
        TestServer.waitFor(() -> TestServer.call("visits?_id=" + me.loadId(), me.loadToken(), null).contains("Berta"));
        socket.disconnect();
        socket.close();

        Activity profile = openFromGrid("9", false, DetailActivityFavourites.class);
        // unpaid, and B has no platform ids: no chat
        assertEquals(View.GONE, profile.findViewById(R.id.goToChat).getVisibility());
    }

    @Test
    public void aReloadOfTheOnlineOrNearbyGridLeavesTheListShownAloneAndTheNextPullLoadsAgain() throws Exception {
        // Both the online page and the nearby page run the same three loads: B shown, no one
        // shown, then B again.
        for (String position : new String[] {"2", "3"}) {
            // Null settings and the position near B make the first load return B alone.
            me.saveSettings(null);
            me.saveLatitude(50.08f);
            me.saveLongtitude(14.42f);
            Fragment page = gridPage(position);
            RecyclerView grid = page.getView().findViewById(R.id.rv_recycler_view);
            TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
            // A reference to the first adapter is kept. It shows that the next load swaps in a new
            // adapter and leaves this one with its single item.
            RecyclerView.Adapter<?> shown = grid.getAdapter();
            // B drops out of the next load: only men are asked for, far from Prague
            me.saveSettings(new Settings(true, false, false, true, false, 18L, 80L, 0L, 350L, "--"));
            // Position 10, 10 is far from B's recorded position, so the distance filter drops B.
            me.saveLatitude(10f);
            me.saveLongtitude(10f);
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            TestServer.waitFor(() -> grid.getAdapter() != shown && grid.getAdapter().getItemCount() == 0);
            // The replaced adapter still holds B. A reload builds a new list and does not empty
            // the one on screen.
            assertEquals(1, shown.getItemCount());
            // and the next pull, back in Prague, loads again
            me.saveSettings(null);
            me.saveLatitude(50.08f);
            me.saveLongtitude(14.42f);
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            // This third load proves that the load guard does not block later pulls.
            TestServer.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void theOnlineGridFollowsThePrivacySettingOnItsFirstLoadAndTakesAZeroFix() throws Exception {
        // C uses another app; the privacy setting lets users of all apps be listed
        JSONObject c = TestServer.signIn("201", "Cyril", "male");
        try {
            // The page at position "2" is a PeopleFragmentTest. The cast gives access to its
            // static users_all field, to onRefresh and to onLocationChanged.
            PeopleFragmentTest page = (PeopleFragmentTest) gridPage("2");
            RecyclerView grid = page.getView().findViewById(R.id.rv_recycler_view);
            TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
            // Two seconds of wall-clock time let any loads still pending from the page's start
            // finish before the adapter is captured.
            long settled = System.currentTimeMillis() + 2000;
            TestServer.waitFor(() -> System.currentTimeMillis() > settled);
            RecyclerView.Adapter<?> shown = grid.getAdapter();
            PeopleFragmentTest.users_all = "all"; // as on a fresh start
            page.onRefresh();
            // A new adapter with 2 items means both B and C were listed after users_all was set to
            // "all".
            TestServer.waitFor(() -> grid.getAdapter() != shown && grid.getAdapter().getItemCount() == 2);

            // A Location built with no coordinates reports 0, 0. The page then stores 50 and 14.4
            // instead of the fix.
            page.onLocationChanged(new Location("fused"));
            assertEquals(50f, me.loadLatitude(), 0);
            assertEquals(14.4f, me.loadLongtitude(), 0);
        } finally {
            TestServer.call("delete", c.getString("token"), new JSONObject().put("_id", c.getString("_id")));
        }
    }

    /**
     * Opens HomeActivity on the given position and returns that page's fragment, found by the
     * pager's tag, without waiting for a load.
     */
    private Fragment gridPage(String position) {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", position);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    @After
    public void freshGuards() {
        // the next test is a fresh start of the app, whose load guards are static
        PeopleFragmentTest.alreadyCalled = false;
        PeopleFragmentCity.alreadyCalled = false;
    }

    /** On the likes and visits profiles, save sends its visit over the screen's socket, which closes with the screen. */
    @Test
    public void likesAndVisitsProfilesSaveOverTheirSocketAndCloseIt() throws Exception {
        // B likes the local user and visits them, so the likes page ("7") and the visits page
        // ("9") both list B.
        TestServer.call("review", b.getString("token"),
                new JSONObject().put("user", b.getString("_id")).put("target", me.loadId()).put("result", "yes"));
        visit(b, me.loadId());
        for (Activity profile : new Activity[] {openFromGrid("7", false, DetailActivityLikes.class), openFromGrid("9", false, DetailActivityFavourites.class)}) {
            // the same screen for someone new: save records the visit there
            String type = profile.getClass().getSimpleName();
            // The user id is made from the screen class's simple name, so each loop pass creates a
            // different user.
            JSONObject other = TestServer.signIn("save-" + type, "Cleo", "female");
            // The intent is copied and its id extra, keyed by the screen's simple name (for
            // example "...DetailActivityLikes.id"), is replaced with the new user's id.
            Intent intent = new Intent(profile.getIntent()).putExtra("com.bravevik.free.travel.chat.singles." + type + ".id", other.getString("_id"));
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(profile.getClass(), intent).setup();
            screen.get().findViewById(R.id.saveBtn_detail).performClick();
            // The save counts as done once the new user's visits list, read with that user's
            // token, contains the local user's id.
            TestServer.waitFor(() -> TestServer.call("visits?_id=" + other.getString("_id"), other.getString("token"), null).contains(me.loadId()));
            // The screen's private socket is read before destroy so its state can still be checked
            // once the screen is gone.
            Field field = profile.getClass().getDeclaredField("socket");
            field.setAccessible(true);
            Socket socket = (Socket) field.get(screen.get());
            screen.destroy();
            TestServer.waitFor(() -> !socket.connected());
        }
    }

    /**
     * Each pull on the likes and visits grids loads again once the last load is done, into a new list, so the list shown
     * stays as it was until its replacement is in; a newcomer without a birthday shows by name.
     */
    @Test
    public void likesAndVisitsGridsLoadOnEveryPullAndNameNewcomersWithoutBirthday() throws Exception {
        for (String position : new String[] {"7", "9"}) {
            // Kept in an array so the finally block deletes each newcomer created so far, even if
            // a step fails partway.
            JSONObject[] newcomers = new JSONObject[3];
            try {
                // A newcomer with no birthday must still appear on a card, by name alone.
                newcomers[0] = newcomerWithoutBirthday("Dina" + position, position);
                Fragment page = gridPage(position);
                RecyclerView grid = page.getView().findViewById(R.id.rv_recycler_view);
                TestServer.waitFor(() -> shown(grid, "Dina" + position));
                for (int i = 1; i < newcomers.length; i++) {
                    RecyclerView.Adapter<?> before = grid.getAdapter();
                    // The item count of the shown adapter before the pull. After the newcomer
                    // appears it must be unchanged, which proves the pull built a new list.
                    int count = before.getItemCount();
                    String name = "Newcomer" + i + "-" + position;
                    newcomers[i] = newcomerWithoutBirthday(name, position);
                    ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
                    TestServer.waitFor(() -> shown(grid, name));
                    assertEquals(count, before.getItemCount());
                }
            } finally {
                // gone again, so the grids hold B alone for the other tests
                for (JSONObject newcomer : newcomers) {
                    // Each newcomer is deleted with its own token and an empty body.
                    if (newcomer != null) TestServer.call("delete", newcomer.getString("token"), new JSONObject());
                }
            }
        }
    }

    /** Leaving the online, likes or visits page at once leaves nothing behind that needs the page. */
    @Test
    public void gridsLeftAtOnceStartNoLoadAfterwards() throws Exception {
        for (String position : new String[] {"2", "7", "9"}) {
            Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", position);
            // The screen is set up and destroyed at once, before any load can finish.
            Robolectric.buildActivity(HomeActivity.class, home).setup().destroy();
            // Advancing the main looper by one second runs the callbacks the page posted or that
            // finish after destroy. The test passes only if none of them throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The cards' socket on the online, likes and visits grids closes once a pull swaps in new cards, and once the page goes. */
    @Test
    public void theCardsSocketClosesWhenAPullReplacesTheCardsAndWhenThePageGoes() throws Exception {
        // B likes the local user and visits them, so all three pages ("2", "7" and "9") list B.
        TestServer.call("review", b.getString("token"),
                new JSONObject().put("user", b.getString("_id")).put("target", me.loadId()).put("result", "yes"));
        visit(b, me.loadId());
        for (String position : new String[] {"2", "7", "9"}) {
            Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", position);
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
            Fragment page = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
            RecyclerView grid = page.getView().findViewById(R.id.rv_recycler_view);
            TestServer.waitFor(() -> shown(grid, "Berta"));
            // the page's first loads have all come in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            RecyclerView.Adapter<?> shown = grid.getAdapter();
            // The cards' socket is the private "socket" field of the adapter shown.
            Socket cards = ReflectionHelpers.getField(shown, "socket");
            TestServer.waitFor(cards::connected);
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            // After a pull, a new adapter shows B again, its own socket is connected, and the
            // socket of the adapter it replaced is no longer connected.
            TestServer.waitFor(() -> grid.getAdapter() != shown && shown(grid, "Berta")
                    && ((Socket) ReflectionHelpers.getField(grid.getAdapter(), "socket")).connected() && !cards.connected());
            Socket next = ReflectionHelpers.getField(grid.getAdapter(), "socket");
            controller.destroy();
            // Destroying the home screen disconnects the socket of the adapter that is current at
            // that time.
            TestServer.waitFor(() -> !next.connected());
        }
    }

    /** A location fix of exactly 0, 0 on the likes and visits pages stores the fallback position. */
    @Test
    public void aFixAtZeroZeroStoresTheFallbackPosition() throws Exception {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", "8");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        int pages = 0;
        // Only pages that implement LocationListener are checked. The count at the end requires
        // exactly three such fragments among those created for position "8".
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof LocationListener)) continue;
            // Storing 1 first means that reading 50 afterwards proves the zero fix wrote the
            // fallback.
            me.saveLatitude(1f);
            ((LocationListener) page).onLocationChanged(new Location("fused"));
            assertEquals(50f, me.loadLatitude(), 0f);
            pages++;
        }
        assertEquals(3, pages);
    }

    /**
     * Emits a visit as the visitor and waits until the recipient's visits list, read with the
     * visitor's token, contains the visitor's id. The socket is disconnected before return.
     */
    private static void visit(JSONObject visitor, String recipient) throws Exception {
        Socket socket = IO.socket(TestServer.url);
        socket.connect();
        socket.emit("client-visit:message", new JSONObject().put("user", visitor.getString("_id")).put("recipient", recipient)
                .put("time", System.currentTimeMillis()));
        TestServer.waitFor(() -> TestServer.call("visits?_id=" + recipient, visitor.getString("token"), null).contains(visitor.getString("_id")));
        socket.disconnect();
    }

    /** Another user, signed up without a birthday, who has just liked me (page 7) or visited me (page 9). */
    private JSONObject newcomerWithoutBirthday(String name, String position) throws Exception {
        // Signs up with only an id and a first name, so there is no birthday or gender. The id
        // "newcomer-<name>" is different for each name.
        JSONObject newcomer = new JSONObject(TestServer.call("signin", null, new JSONObject().put("facebookId", "newcomer-" + name).put("first_name", name)));
        // Position "7" is the likes page, so the newcomer likes the local user. On any other
        // position the newcomer visits the local user.
        if (position.equals("7")) {
            TestServer.call("review", newcomer.getString("token"),
                    new JSONObject().put("user", newcomer.getString("_id")).put("target", me.loadId()).put("result", "yes"));
        } else {
            visit(newcomer, me.loadId());
        }
        return newcomer;
    }

    /**
     * Checks only the card views attached to the grid, not every adapter item, so a card outside
     * the laid-out rows is not found.
     */
    private static boolean shown(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_text)).getText().toString())) return true;
        }
        return false;
    }
}
